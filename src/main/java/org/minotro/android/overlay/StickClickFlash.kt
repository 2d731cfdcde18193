/*
 * Reports a stick click as pressed for 60 ms, then as released.
 */
package org.minotro.android.overlay

import kotlinx.coroutines.delay

suspend fun flashStickClick(onStickClickChanged: (Boolean) -> Unit) {
    onStickClickChanged(true)
    delay(60)
    onStickClickChanged(false)
}
