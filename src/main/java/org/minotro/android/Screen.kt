/*
 * Enumerates twelve screen identifiers as plain constants carrying no data.
 */
package org.minotro.android

internal enum class Screen {
    Home,
    Settings,
    SettingsCategory,
    Controls,
    ControllerConfig,
    VirtualButtons,
    GpuDrivers,
    GameSettings,
    Logs,
    SfoViewer,
    TrophyViewer,
    Patches,
}
