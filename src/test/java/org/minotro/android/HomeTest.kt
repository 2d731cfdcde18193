/*
 * Covers Home's game list and its actions: listing at start, adding an outside folder, installing
 * src/test/data/game.pkg, launching, pinned shortcuts, removal, the info screen, and save import
 * and deletion. Files are supplied through AppTestBase.pick. Outcomes are read from the UI, from
 * Toasts or from the core log.
 */
package org.minotro.android

import android.content.pm.ShortcutManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTestBase() {
    /**
     * Made absolute so that Uri.fromFile gets a full path.
     */
    private val pkg = File("src/test/data/game.pkg").absoluteFile

    @Test
    fun startListsTheGamesInTheCoreFolder() {
        waitFor("Jogo de Exemplo")
        waitFor("CUSA00001 • v01.00")
    }

    @Test
    fun addGameFolderListsItsGames() {
        val folder = File(repository.appRoot, "../Jogos")
        // The folder sits beside appRoot, outside the core's games folder. Its param.sfo is cut
        // from the test pkg, and the test expects it to be listed as "Outro Jogo".
        File(folder, "Outro/sce_sys/param.sfo").apply { parentFile!!.mkdirs() }.writeBytes(pkg.readBytes().copyOfRange(0x200, pkg.length().toInt()))
        click("Ações")
        click("Adicionar pasta de jogos")
        pick(folder)
        waitFor("Outro Jogo")
        waitForToast("Jogo adicionado")
    }

    @Test
    fun installPkgAddsTheGameAndClosesTheProgress() {
        click("Ações")
        click("Instalar PKG")
        pick(pkg)
        waitFor("Outro Jogo")
        waitForToast("Outro Jogo instalado")
        // Once installation is done, no node containing "Instalando" may remain.
        compose.onAllNodesWithText("Instalando", substring = true).assertCountEquals(0)
    }

    @Test
    fun launchBootsTheGameInTheCore() {
        click("Jogo de Exemplo")
        // Home only starts an Intent; building GameActivity from it with setup() runs its
        // creation, so the boot shows in the core log.
        val intent = shadowOf(compose.activity).nextStartedActivity
        Robolectric.buildActivity(GameActivity::class.java, intent).setup()
        assertTrue(repository.readLog().contains("Iniciando CUSA00001 (x64-aarch64-jit)"))
    }

    @Test
    fun shortcutStartsTheGameLikeTheLaunchButton() {
        val shortcuts = compose.activity.getSystemService(ShortcutManager::class.java)!!
        // Makes the shadow report pin support so that the shortcut entry can pin.
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true)
        gameMenu("Criar atalho")
        waitForToast("Atalho de Jogo de Exemplo criado")
        click("Jogo de Exemplo")
        val launch = shadowOf(compose.activity).nextStartedActivity
        val pinned = shortcuts.pinnedShortcuts.single().intent!!
        assertEquals(launch.component, pinned.component)
        // Extras are compared as string values by key, so the shortcut must carry the same keys
        // and strings as the launch Intent; non-string extras read as null on both sides.
        assertEquals(launch.extras!!.keySet().associateWith { launch.getStringExtra(it) }, pinned.extras!!.keySet().associateWith { pinned.getStringExtra(it) })
    }

    @Test
    fun deleteRemovesTheGame() {
        gameMenu("Remover jogo")
        waitForToast("Jogo removido")
        waitFor("Nenhum jogo encontrado")
    }

    @Test
    fun infoShowsTheGameDetails() {
        gameMenu("Informações")
        waitFor("TITLE_ID: CUSA00001")
    }

    @Test
    fun saveDataIsImportedAndDeleted() {
        gameMenu("Dados salvos")
        waitFor("Nenhum dado salvo.")
        click("Importar save")
        // The pkg file itself is picked as the save, and both delete actions must return the
        // screen to the empty state.
        pick(pkg)
        waitForToast("Save importado")
        click("Apagar saves")
        waitForToast("Save apagado")
        waitFor("Nenhum dado salvo.")
        click("Importar save")
        pick(pkg)
        waitFor("Há dados salvos")
        click("Apagar todos os dados do jogo")
        waitForToast("Dados do jogo apagados")
        waitFor("Nenhum dado salvo.")
    }
}
