package org.minotro.android.model

/** One cheat: its code lines, one a line, and whether the core applies it. */
data class CheatEntry(val name: String, val lines: String, val enabled: Boolean)
