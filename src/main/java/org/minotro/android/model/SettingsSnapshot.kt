/*
 * Bundles a root string with its list of SettingEntry rows as one data value.
 */
package org.minotro.android.model

data class SettingsSnapshot(val root: String, val settings: List<SettingEntry>)
