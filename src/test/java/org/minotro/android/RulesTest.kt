/*
 * Checks the repository rules the app relies on. Refused inputs change nothing, locked settings
 * are never written, and missing trophies or downloads report a reason. A game without eboot.bin
 * fails to boot, with both a visible message and a log line.
 */
package org.minotro.android

import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.minotro.android.model.RemoteGpuDriver

/** The rules and error paths the jobs rest on, through the repository as the app uses it. */
class RulesTest : AppTestBase() {
    /**
     * A JSON file from the stub tree, used as input that is neither a PKG nor a game folder; its
     * parent directory serves as the refused folder.
     */
    private val notPkg = File("stubs/remote/drivers.json").absoluteFile

    @Test
    fun refusedFilesAndFoldersChangeNothing() {
        val result = repository.installPkg(Uri.fromFile(notPkg))
        assertFalse(result.ok)
        assertEquals("drivers.json não é um PKG", result.message)
        assertFalse(repository.addGameFolder(Uri.fromFile(notPkg.parentFile)))
        // After both refusals, the game list still holds only the sample game.
        assertEquals(listOf("CUSA00001"), repository.loadGames().map { it.id })
        // A copy of a real driver with a nonexistent id must not be selectable.
        assertFalse(repository.selectGpuDriver(repository.loadGpuDrivers().first().copy(id = "ausente")))
    }

    @Test
    fun lockedSettingsAreNotWritten() {
        // single requires exactly one locked entry in the settings.
        val locked = repository.loadSettings().settings.single { it.locked }
        assertFalse(repository.updateSetting(locked, "async"))
        assertFalse(repository.updateGameSetting("CUSA00001", locked, "async"))
        assertEquals(locked.value, repository.loadSettings().settings.single { it.locked }.value)
    }

    @Test
    fun missingTrophiesAndDownloadsAreReported() {
        val trophies = repository.loadTrophyInfo("CUSA99999")
        assertFalse(trophies.available)
        assertEquals("Este jogo não tem lista de troféus", trophies.reason)
        assertFalse(repository.downloadCheat("CUSA99999"))
        // Appending ".x" to the stub's only driver URL makes the download fail, and the message
        // names the driver.
        val driver = repository.downloadGpuDriver(RemoteGpuDriver("Ausente", repository.fetchRemoteGpuDrivers().single().downloadUrl + ".x"))
        assertFalse(driver.ok)
        assertEquals("Falha ao baixar Ausente", driver.message)
    }

    @Test
    fun gameWithoutExecutableDoesNotBoot() {
        File(repository.appRoot, "games/CUSA00001/eboot.bin").delete()
        launchGame()
        waitFor("Não foi possível iniciar Jogo de Exemplo")
        assertTrue(repository.readLog().contains("eboot.bin não encontrado"))
    }
}
