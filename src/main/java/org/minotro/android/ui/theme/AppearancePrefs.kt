/*
 * Reads and writes the appearance choices in a private SharedPreferences file, with one getter and
 * setter per key. Enums are stored by constant name. When a key is absent, the defaults are the
 * System theme, the Grid view and Material You off. Renaming a constant makes valueOf throw on a
 * previously stored name.
 */
package org.minotro.android.ui.theme

import android.content.Context

/** Theme, Material You and the game list layout, kept in SharedPreferences. */
object AppearancePrefs {
    private fun prefs(context: Context) = context.getSharedPreferences("appearance", Context.MODE_PRIVATE)

    fun getThemeMode(context: Context) = ThemeMode.valueOf(prefs(context).getString("theme", null) ?: ThemeMode.System.name)

    fun setThemeMode(context: Context, mode: ThemeMode) = prefs(context).edit().putString("theme", mode.name).apply()

    fun getMaterialYou(context: Context) = prefs(context).getBoolean("material_you", false)

    fun setMaterialYou(context: Context, enabled: Boolean) = prefs(context).edit().putBoolean("material_you", enabled).apply()

    fun getViewMode(context: Context) = ViewMode.valueOf(prefs(context).getString("view", null) ?: ViewMode.Grid.name)

    fun setViewMode(context: Context, mode: ViewMode) = prefs(context).edit().putString("view", mode.name).apply()
}
