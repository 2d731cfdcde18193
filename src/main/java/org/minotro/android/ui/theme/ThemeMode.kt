/*
 * Theme options; AppearancePrefs stores the constant name, not the label.
 */
package org.minotro.android.ui.theme

enum class ThemeMode(val label: String) {
    System("Sistema"),
    Light("Claro"),
    Dark("Escuro"),
}
