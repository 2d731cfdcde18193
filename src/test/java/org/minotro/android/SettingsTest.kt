/*
 * Checks settings through the UI. It covers a global value written to the core, a per-game
 * override set and then removed, and GPU drivers imported, switched to the system driver and
 * installed from the stub host. It also checks that the core log appears under Depuração.
 */
package org.minotro.android

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test

class SettingsTest : AppTestBase() {
    private fun openSettings() {
        waitFor("Jogo de Exemplo")
        click("Ações")
        click("Configurações")
    }

    /**
     * These helpers read straight from the repository, so assertions check what was stored, not
     * what the screen shows.
     */
    private fun value(key: String) = repository.loadSettings().settings.first { it.key == key }.value

    private fun activeDriver() = repository.loadGpuDrivers().single { it.active }.id

    @Test
    fun settingIsWrittenToTheCore() {
        openSettings()
        click("Geral")
        click("x64-aarch64-jit")
        click("interpreter")
        // Waiting for the " • modificado" label gives the change time to land before the
        // repository is read.
        waitFor("cpu_backend • modificado")
        assertEquals("interpreter", value("cpu_backend"))
    }

    @Test
    fun gameOverrideIsSetAndDroppedAtTheGlobalValue() {
        gameMenu("Configurações do jogo")
        click("x64-aarch64-jit")
        click("interpreter")
        waitFor("cpu_backend • modificado")
        assertEquals("interpreter", repository.loadGameSettings("CUSA00001").settings.first { it.key == "cpu_backend" }.value)
        // Choosing x64-aarch64-jit again, the global value, drops the override. Changing the
        // global afterwards must then show in the game settings, which would not happen if the
        // override had been kept.
        click("interpreter")
        click("x64-aarch64-jit")
        repository.updateSetting(repository.loadSettings().settings.first { it.key == "cpu_backend" }, "interpreter")
        assertEquals("interpreter", repository.loadGameSettings("CUSA00001").settings.first { it.key == "cpu_backend" }.value)
    }

    @Test
    fun driversAreImportedSelectedAndInstalledFromTheHost() {
        openSettings()
        click("Drivers de GPU")
        click("Importar driver")
        // The picked file's name, meu-driver.bin, becomes the id of the driver that is made
        // active.
        pick(File(repository.appRoot, "../meu-driver.bin").apply { writeText("driver") })
        waitForToast("Driver meu-driver.bin instalado")
        assertEquals("meu-driver.bin", activeDriver())
        click("Driver do sistema")
        waitForToast("Driver Vulkan selecionado")
        assertEquals("system", activeDriver())
        click("Buscar drivers disponíveis")
        click("Instalar")
        waitForToast("Turnip 24.1 instalado")
        waitFor("turnip-24.1.bin")
    }

    @Test
    fun logsShowTheCoreLog() {
        openSettings()
        click("Depuração")
        click("Registros")
        waitFor("Núcleo iniciado")
    }
}
