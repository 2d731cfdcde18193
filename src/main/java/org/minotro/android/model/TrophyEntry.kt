package org.minotro.android.model

/** One trophy row. */
data class TrophyEntry(
    val id: Int,
    val grade: String,
    val hidden: Boolean,
    val name: String,
    val detail: String,
    val icon: String,
)
