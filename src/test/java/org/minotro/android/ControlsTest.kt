/*
 * Checks the controls end to end. A virtual button press reaches the core log. A button moved in
 * the layout editor is saved and is drawn at the same place in GameActivity. A controller key
 * remapped in settings produces the same core event as the virtual button.
 */
package org.minotro.android

import android.view.KeyEvent
import android.view.View
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.swipe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.minotro.android.data.ControlPrefs

@OptIn(ExperimentalTestApi::class)
class ControlsTest : AppTestBase() {
    private fun openControls() {
        waitFor("Jogo de Exemplo")
        click("Ações")
        click("Configurações")
        click("Controles")
    }

    /**
     * The first node described "✕", used both in the editor and in GameActivity.
     */
    private fun cross() = compose.onAllNodes(hasContentDescription("✕"))[0]

    @Test
    fun virtualButtonPressReachesTheCore() {
        launchGame()
        cross().performClick()
        // Press and release must appear on consecutive log lines, in that order.
        until { repository.readLog().contains("Botão 0 pressionado\nBotão 0 solto") }
    }

    @Test
    fun editorLayoutIsSavedAndUsedInGame() {
        openControls()
        click("Botões virtuais")
        // Drags the button 120 px left and 200 px up from its center.
        cross().performTouchInput { swipe(center, center - Offset(120f, 200f)) }
        click("Salvar")
        val (x, y) = ControlPrefs.getVirtualButtonPositions(compose.activity).getValue("cross")
        assertNotEquals(0.84f, x)
        var size = Size.Zero
        // Measures the game's content view, against which the saved fractions are compared.
        launchGame().onActivity { game -> game.findViewById<View>(android.R.id.content)!!.let { size = Size(it.width.toFloat(), it.height.toFloat()) } }
        val bounds = cross().fetchSemanticsNode().boundsInRoot
        // Dividing the drawn bounds by the content size must give back the saved fractions within
        // 0.01, so the game converts fractions to pixels the same way the editor does.
        assertEquals(x, bounds.left / size.width, 0.01f)
        assertEquals(y, bounds.top / size.height, 0.01f)
    }

    @Test
    fun controllerRemapIsApplied() {
        openControls()
        click("Controle 1")
        click("Cross")
        // The remap screen takes the key from the focused node; Key.Button1 corresponds to the
        // KEYCODE_BUTTON_1 dispatched in the game below.
        compose.onNode(isFocused()).performKeyInput { pressKey(Key.Button1) }
        launchGame().onActivity { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1)) }
        assertTrue(repository.readLog().contains("Botão 0 pressionado"))
    }
}
