package org.minotro.android.model

/** A downloadable patch entry. */
data class RepoPatch(
    val name: String,
    val downloadUrl: String,
)
