package org.minotro.android.model

/** A game found in the core's folders. */
data class GameEntry(val id: String, val title: String, val version: String, val path: String)
