/*
 * Switch-style callback that forwards the new checked value, paired with its cheat, to
 * onToggleCheat.
 */
package org.minotro.android

import org.minotro.android.model.CheatEntry

internal class CheatToggleHandler(private val onToggleCheat: (CheatEntry, Boolean) -> Unit, private val cheat: CheatEntry) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        onToggleCheat(cheat, it)
    }
}
