/*
 * Marks a touch button pressed in both the state and the callback. It then suspends until the
 * finger lifts or the gesture is cancelled, and marks the button released.
 */
package org.minotro.android.overlay

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

suspend fun PressGestureScope.awaitTouchButtonPress(
    onPressedChanged: (Boolean) -> Unit,
    pressed: MutableState<Boolean>
) {
    pressed.value = true
    onPressedChanged(true)
    tryAwaitRelease()
    pressed.value = false
    onPressedChanged(false)
}
