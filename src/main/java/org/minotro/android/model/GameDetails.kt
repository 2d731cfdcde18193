package org.minotro.android.model

/** A game's param.sfo entries and where it lives. */
data class GameDetails(val title: String, val path: String, val sfo: List<SfoEntry>)
