package org.minotro.android.model

/** A title's trophies, with a reason when they are not available. */
data class TrophyInfo(val available: Boolean, val reason: String, val trophies: List<TrophyEntry>)
