package org.minotro.android.model

/** A game's patch files. */
data class PatchInfo(val patches: List<PatchEntry>)
