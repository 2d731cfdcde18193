/*
 * Selects a GPU driver on the IO dispatcher, then refreshes the settings and driver states and
 * shows a toast reporting success or failure.
 */
package org.minotro.android

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GpuDriverEntry
import org.minotro.android.model.SettingsSnapshot

internal suspend fun applyGpuDriver(
    repository: EmulatorRepository,
    driver: GpuDriverEntry,
    settings: MutableState<SettingsSnapshot>,
    gpuDrivers: MutableState<List<GpuDriverEntry>>,
    context: Context,
) {
    val ok = withContext(Dispatchers.IO) { selectDriver(repository, driver) }
    // This refresh runs whether or not selection succeeded, and before the toast is shown.
    refreshSettings(repository, settings, gpuDrivers)
    toast(context, if (ok) "Driver Vulkan selecionado" else "Falha ao selecionar driver")
}
