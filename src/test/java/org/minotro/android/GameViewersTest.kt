/*
 * Exercises the per-game viewers opened from Home's game menu: the param.sfo viewer, trophies with
 * and without a trophy file, and patches and cheats. Patches and cheats are downloaded from the
 * stub host or imported from a picked file, then switched on and off, and results are checked both
 * on screen and in the repository.
 */
package org.minotro.android

import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test

class GameViewersTest : AppTestBase() {
    /**
     * Clicks the toggleable node at that position among those on screen.
     */
    private fun toggle(index: Int) = compose.onAllNodes(isToggleable())[index].performClick()

    @Test
    fun sfoViewerListsTheParamSfo() {
        gameMenu("SFO")
        waitFor("UP0000-CUSA00001_00")
        waitFor("1 (inteiro)")
    }

    @Test
    fun trophiesShowOrTellWhyNot() {
        gameMenu("Troféus")
        waitFor("Primeira vitória")
        waitFor("Troféu oculto")
        click("Voltar")
        // Removing trophies.txt makes the viewer show its no-list reason, the same text RulesTest
        // gets from the repository.
        File(repository.appRoot, "games/CUSA00001/sce_sys/trophies.txt").delete()
        gameMenu("Troféus")
        waitFor("Este jogo não tem lista de troféus")
    }

    @Test
    fun patchesAreDownloadedImportedAndToggled() {
        gameMenu("Patches e cheats")
        waitFor("Nenhum patch")
        click("Buscar no repositório")
        click("Baixar")
        waitForToast("Patch baixado")
        waitFor("Comunidade • v01.00")
        toggle(0)
        // The switch's write is not immediate, so the repository is polled rather than asserted at
        // once.
        until { repository.loadPatchInfo("CUSA00001").patches.single().enabled }
        click("Importar patch")
        // The picked file sits next to appRoot and holds Name and Author lines; the list then
        // shows the Name value.
        pick(File(repository.appRoot, "../intro.txt").apply { writeText("Name=Sem intro\nAuthor=Eu\n") })
        waitForToast("Patch importado")
        waitFor("Sem intro")
    }

    @Test
    fun cheatsAreDownloadedAndToggled() {
        gameMenu("Patches e cheats")
        click("Cheats")
        waitFor("Nenhum cheat")
        click("Baixar cheats")
        waitForToast("Cheats baixados")
        click("Vida infinita")
        // Waiting for a node that is on ensures the enabled cheat has been stored before it is
        // read.
        until { compose.onAllNodes(isOn()).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("0x00A1B2C3 0x00000063", repository.loadCheatInfo("CUSA00001").cheats.single { it.enabled }.lines)
        toggle(0)
        until { repository.loadCheatInfo("CUSA00001").cheats.none { it.enabled } }
    }
}
