package org.minotro.android.ui.screens

import android.view.KeyEvent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import org.minotro.android.ListScreen
import org.minotro.android.data.ControlPrefs

/** Pad buttons in GamePadBridge's index order. */
private val padButtons = listOf(
    "Cross", "Circle", "Square", "Triangle", "Share", "PS", "Options", "L3", "R3", "L1", "R1", "Cima", "Baixo", "Esquerda", "Direita",
)

/** A controller slot's key for each pad button: tap a button, then press the key to give it. */
@Composable
fun ControllerConfigScreen(slot: Int, onBack: () -> Unit) {
    val context = LocalContext.current
    val keys = remember { ControlPrefs.getKeyMapping(context, slot).toMutableStateList() }
    var waiting by remember { mutableStateOf<Int?>(null) }
    val focus = remember { FocusRequester() }
    val modifier = Modifier
        .onKeyEvent { event ->
            val button = waiting ?: return@onKeyEvent false
            if (event.type == KeyEventType.KeyDown) {
                keys[button] = event.key.nativeKeyCode
                ControlPrefs.setKeyMapping(context, slot, button, event.key.nativeKeyCode)
                waiting = null
            }
            true
        }
        .focusRequester(focus)
        .focusable()
    ListScreen("Controle ${slot + 1}", onBack, modifier) {
        itemsIndexed(padButtons) { button, name ->
            ListItem(
                headlineContent = { Text(name) },
                supportingContent = { Text(if (waiting == button) "Pressione uma tecla…" else KeyEvent.keyCodeToString(keys[button]).removePrefix("KEYCODE_")) },
                modifier = Modifier.clickable {
                    waiting = button
                    focus.requestFocus()
                },
            )
        }
    }
}
