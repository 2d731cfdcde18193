/*
 * Flags a stick as touched for the length of one press gesture. A normal release does not touch
 * the stick click. longPressActive is cleared after its release, so a later gesture does not send
 * a second release.
 */
package org.minotro.android.overlay

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

suspend fun PressGestureScope.awaitTouchStickPress(
    onStickClickChanged: (Boolean) -> Unit,
    isPressing: MutableState<Boolean>,
    longPressActive: MutableState<Boolean>
) {
    isPressing.value = true
    val released = tryAwaitRelease()
    isPressing.value = false
    // A held long press or a cancelled gesture releases the stick click
    when {
        longPressActive.value -> {
            onStickClickChanged(false)
            longPressActive.value = false
        }
        !released -> onStickClickChanged(false)
    }
}
