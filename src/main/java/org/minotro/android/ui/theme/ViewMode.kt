/*
 * Game list layouts; AppearancePrefs stores the constant name, not the label.
 */
package org.minotro.android.ui.theme

enum class ViewMode(val label: String) {
    Grid("Grade"),
    List("Lista"),
}
