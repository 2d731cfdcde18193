/*
 * Zero-argument callback that asks onToggleCheat to flip this cheat's current enabled flag.
 */
package org.minotro.android

import org.minotro.android.model.CheatEntry

internal class CheatToggleAction(private val onToggleCheat: (CheatEntry, Boolean) -> Unit, private val cheat: CheatEntry) : () -> Unit {
    override fun invoke() {
        onToggleCheat(cheat, !cheat.enabled)
    }
}
