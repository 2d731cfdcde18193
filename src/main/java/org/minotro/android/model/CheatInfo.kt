package org.minotro.android.model

/** A game's known cheats. */
data class CheatInfo(val cheats: List<CheatEntry>)
