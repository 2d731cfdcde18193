package org.minotro.android.model

/**
 * One setting; with no known default, isModified is always false.
 */
data class SettingEntry(
    val section: String,
    val key: String,
    val type: String,
    val value: String,
    val locked: Boolean,
    /// Default value ("" when not known).
    val default: String = "",
) {
    /** True when a default is known and the current value differs from it. */
    val isModified: Boolean
        get() = default.isNotEmpty() && value != default
}
