/*
 * Exposes the native library's functions to Kotlin through one singleton; the library is loaded in
 * the object's initializer, so it is loaded before any external call runs. The query functions
 * return String, the update, reset, select, delete, add and set functions return Boolean, and
 * install progress is read separately as an Int.
 */
package org.minotro.android.core

object NativeBridge {
    init {
        // If loading fails, the error aborts the object's initialization, so no external function
        // here can be called.
        System.loadLibrary("minotro_android")
    }

    external fun initialize(packageName: String, externalStorageRoot: String, internalDataRoot: String): String
    external fun getAppRoot(): String
    external fun getGames(): String
    external fun getGameDetails(gameId: String): String
    external fun getSettings(): String
    external fun getGameSettings(gameId: String): String
    external fun updateSetting(section: String, key: String, value: String): Boolean
    external fun updateGameSetting(gameId: String, section: String, key: String, value: String): Boolean
    external fun resetGameSetting(gameId: String, section: String, key: String): Boolean
    external fun getGpuDrivers(): String
    external fun selectGpuDriver(driverId: String): Boolean
    /**
     * Takes an integer file descriptor rather than a path, so the caller must open the file first.
     */
    external fun installGpuDriver(displayName: String, fd: Int): String
    external fun getInstallProgress(): Int
    external fun deleteGame(gameId: String): Boolean
    external fun addGameFolder(displayName: String, uri: String): Boolean
    external fun installPkg(displayName: String, fd: Int): String
    external fun getPatchInfo(gameId: String): String
    external fun setPatchEnabled(gameId: String, patchName: String, enabled: Boolean): Boolean
    external fun getTrophyInfo(gameId: String): String
    external fun getEnabledCheats(gameId: String): String
    external fun setCheatEnabled(gameId: String, cheatName: String, enabled: Boolean, lines: String?): Boolean
}
