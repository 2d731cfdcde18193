/*
 * Pairs a name with an integer progress value as one immutable record.
 */
package org.minotro.android

internal data class InstallProgressState(
    val name: String,
    val progress: Int,
)
