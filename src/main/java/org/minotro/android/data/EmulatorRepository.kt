package org.minotro.android.data

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.minotro.android.core.NativeBridge
import org.minotro.android.model.CheatEntry
import org.minotro.android.model.CheatInfo
import org.minotro.android.model.GameDetails
import org.minotro.android.model.GameEntry
import org.minotro.android.model.GpuDriverDownload
import org.minotro.android.model.GpuDriverEntry
import org.minotro.android.model.PatchEntry
import org.minotro.android.model.PatchInfo
import org.minotro.android.model.PkgInstallResult
import org.minotro.android.model.RemoteGpuDriver
import org.minotro.android.model.RepoPatch
import org.minotro.android.model.SettingEntry
import org.minotro.android.model.SettingsSnapshot
import org.minotro.android.model.SfoEntry
import org.minotro.android.model.TrophyEntry
import org.minotro.android.model.TrophyInfo

/**
 * The app's one way into the core: NativeBridge's JSON answers become models here. Save data and
 * patch files are plain file work under the app root, and the remote lists and downloads come
 * from the host named by the Android/download_host setting.
 */
class EmulatorRepository(private val context: Context) {
    val appRoot: String

    init {
        NativeBridge.initialize(context.packageName, Environment.getExternalStorageDirectory().path, context.filesDir.path)
        appRoot = NativeBridge.getAppRoot()
    }

    private fun objects(json: String) = objects(JSONArray(json))

    private fun objects(array: JSONArray) = List(array.length()) { array.getJSONObject(it) }

    private fun gameData(gameId: String) = File(appRoot, "data/$gameId")

    private fun displayName(uri: Uri) =
        runCatching { DocumentFile.fromSingleUri(context, uri)?.name }.getOrNull() ?: uri.lastPathSegment ?: "arquivo"

    private fun <T> withFd(uri: Uri, block: (Int) -> T): T =
        context.contentResolver.openFileDescriptor(uri, "r")!!.use { block(it.fd) }

    private fun copy(uri: Uri, target: File): Boolean = runCatching {
        target.parentFile?.mkdirs()
        context.contentResolver.openInputStream(uri)!!.use { input -> target.outputStream().use { input.copyTo(it) } }
    }.isSuccess

    private fun installResult(json: String) =
        JSONObject(json).let { PkgInstallResult(it.getBoolean("ok"), it.getString("message"), it.getString("path")) }

    private fun snapshot(json: String) = JSONObject(json).let { o ->
        SettingsSnapshot(
            o.getString("root"),
            objects(o.getJSONArray("settings")).map {
                SettingEntry(it.getString("section"), it.getString("key"), it.getString("type"), it.getString("value"), it.getBoolean("locked"), it.getString("default"))
            },
        )
    }

    fun loadGames(): List<GameEntry> =
        objects(NativeBridge.getGames()).map { GameEntry(it.getString("id"), it.getString("title"), it.getString("version"), it.getString("path")) }

    fun loadGameDetails(gameId: String): GameDetails = JSONObject(NativeBridge.getGameDetails(gameId)).let { o ->
        GameDetails(
            o.getString("title"),
            o.getString("path"),
            objects(o.getJSONArray("sfo")).map { SfoEntry(it.getString("key"), it.getString("value"), it.getBoolean("isInt")) },
        )
    }

    fun addGameFolder(uri: Uri): Boolean = NativeBridge.addGameFolder(uri.lastPathSegment ?: "", uri.toString())

    fun deleteGame(gameId: String): Boolean = NativeBridge.deleteGame(gameId)

    fun installPkg(uri: Uri): PkgInstallResult = installResult(withFd(uri) { NativeBridge.installPkg(displayName(uri), it) })

    fun getInstallProgress(): Int = NativeBridge.getInstallProgress()

    fun loadSettings(): SettingsSnapshot = snapshot(NativeBridge.getSettings())

    fun loadGameSettings(gameId: String): SettingsSnapshot = snapshot(NativeBridge.getGameSettings(gameId))

    fun updateSetting(entry: SettingEntry, value: String): Boolean = NativeBridge.updateSetting(entry.section, entry.key, value)

    /** A value equal to the global one is no override: the game's entry is dropped instead. */
    fun updateGameSetting(gameId: String, entry: SettingEntry, value: String): Boolean {
        val global = loadSettings().settings.find { it.section == entry.section && it.key == entry.key }?.value
        if (value != global) return NativeBridge.updateGameSetting(gameId, entry.section, entry.key, value)
        NativeBridge.resetGameSetting(gameId, entry.section, entry.key)
        return true
    }

    fun loadGpuDrivers(): List<GpuDriverEntry> =
        objects(NativeBridge.getGpuDrivers()).map { GpuDriverEntry(it.getString("id"), it.getString("name"), it.getBoolean("active")) }

    fun selectGpuDriver(driver: GpuDriverEntry): Boolean = NativeBridge.selectGpuDriver(driver.id)

    fun installGpuDriver(uri: Uri): PkgInstallResult = installResult(withFd(uri) { NativeBridge.installGpuDriver(displayName(uri), it) })

    fun installGpuDriver(filePath: String): List<GpuDriverEntry> {
        installGpuDriver(Uri.fromFile(File(filePath)))
        return loadGpuDrivers()
    }

    fun activateInstalledDriver(path: String): List<GpuDriverEntry> {
        NativeBridge.selectGpuDriver(File(path).name)
        return loadGpuDrivers()
    }

    fun loadTrophyInfo(gameId: String): TrophyInfo = JSONObject(NativeBridge.getTrophyInfo(gameId)).let { o ->
        TrophyInfo(
            o.getBoolean("available"),
            o.getString("reason"),
            objects(o.getJSONArray("trophies")).map {
                TrophyEntry(it.getInt("id"), it.getString("grade"), it.getBoolean("hidden"), it.getString("name"), it.getString("detail"), it.getString("icon"))
            },
        )
    }

    fun loadPatchInfo(gameId: String): PatchInfo = PatchInfo(
        objects(NativeBridge.getPatchInfo(gameId)).map {
            PatchEntry(it.getString("name"), it.getString("author"), it.getString("appVer"), it.getBoolean("enabled"))
        },
    )

    fun setPatchEnabled(gameId: String, name: String, enabled: Boolean): Boolean = NativeBridge.setPatchEnabled(gameId, name, enabled)

    fun importPatch(gameId: String, uri: Uri): Boolean = copy(uri, File(gameData(gameId), "patches/${displayName(uri)}"))

    private fun cheats(json: String, enabled: Boolean) =
        objects(json).map { CheatEntry(it.getString("name"), it.getString("lines"), enabled) }

    /** The downloaded cheats with the core's enabled state, and any enabled cheat not among them. */
    fun loadCheatInfo(gameId: String): CheatInfo {
        val enabled = cheats(NativeBridge.getEnabledCheats(gameId), true)
        val known = File(gameData(gameId), "cheats.json").takeIf { it.exists() }?.let { cheats(it.readText(), false) }.orEmpty()
        return CheatInfo(
            known.map { cheat -> cheat.copy(enabled = enabled.any { it.name == cheat.name }) } +
                enabled.filter { cheat -> known.none { it.name == cheat.name } },
        )
    }

    fun setCheatEnabled(gameId: String, cheat: CheatEntry, enabled: Boolean): Boolean =
        NativeBridge.setCheatEnabled(gameId, cheat.name, enabled, cheat.lines.takeIf { enabled })

    fun hasSaveData(gameId: String): Boolean = File(gameData(gameId), "savedata").list()?.isNotEmpty() == true

    fun deleteSaveData(gameId: String): Boolean = File(gameData(gameId), "savedata").deleteRecursively()

    fun deleteAllGameData(gameId: String): Boolean = gameData(gameId).deleteRecursively()

    fun importSaveData(gameId: String, uri: Uri): Boolean = copy(uri, File(gameData(gameId), "savedata/${displayName(uri)}"))

    fun readLog(): String = File(appRoot, "log.txt").takeIf { it.exists() }?.readText().orEmpty()

    private fun url(path: String) =
        URL(URL(loadSettings().settings.first { it.key == "download_host" }.value.trimEnd('/') + "/"), path)

    /** The body of a GET on the download host, or null when the request fails. */
    private fun download(path: String): ByteArray? = runCatching { url(path).readBytes() }.getOrNull()

    /** A remote list's entries as name and full address; the host setting is read once, not per entry. */
    private fun remoteList(path: String): List<Pair<String, String>> {
        val base by lazy { url("") }
        return objects(download(path)?.decodeToString() ?: "[]").map { it.getString("name") to URL(base, it.getString("file")).toString() }
    }

    fun fetchRemoteGpuDrivers(): List<RemoteGpuDriver> = remoteList("drivers.json").map { RemoteGpuDriver(it.first, it.second) }

    fun downloadGpuDriver(remote: RemoteGpuDriver): GpuDriverDownload {
        val bytes = download(remote.downloadUrl) ?: return GpuDriverDownload(false, "Falha ao baixar ${remote.name}", "")
        val file = File(context.cacheDir, remote.downloadUrl.substringAfterLast('/')).apply { writeBytes(bytes) }
        return GpuDriverDownload(true, "${remote.name} instalado", file.path)
    }

    fun fetchRepoPatches(): List<RepoPatch> = remoteList("patches.json").map { RepoPatch(it.first, it.second) }

    fun downloadPatch(gameId: String, url: String): Boolean {
        val bytes = download(url) ?: return false
        File(gameData(gameId), "patches/${url.substringAfterLast('/')}").apply { parentFile?.mkdirs() }.writeBytes(bytes)
        return true
    }

    fun downloadCheat(gameId: String): Boolean {
        val bytes = download("cheats/$gameId.json") ?: return false
        File(gameData(gameId), "cheats.json").apply { parentFile?.mkdirs() }.writeBytes(bytes)
        return true
    }
}
