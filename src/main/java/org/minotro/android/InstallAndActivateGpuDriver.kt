/*
 * Installs a GPU driver from a content URI on the IO dispatcher. Only if that succeeds, it
 * activates the driver and stores the returned driver list before refreshing settings. In every
 * case the install result's message is shown as a toast.
 */
package org.minotro.android

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GpuDriverEntry
import org.minotro.android.model.SettingsSnapshot

internal suspend fun importGpuDriver(
    repository: EmulatorRepository,
    uri: Uri,
    gpuDrivers: MutableState<List<GpuDriverEntry>>,
    settings: MutableState<SettingsSnapshot>,
    context: Context,
) {
    val result = withContext(Dispatchers.IO) { installGpuDriver(repository, uri) }
    // On failure, activation is skipped, but settings are still refreshed before the message is
    // shown.
    if (!result.ok) {
        refreshSettings(repository, settings, gpuDrivers)
        toast(context, result.message)
        return
    }
    val drivers = withContext(Dispatchers.IO) { activateInstalledDriver(repository, result) }
    gpuDrivers.value = drivers
    refreshSettings(repository, settings, gpuDrivers)
    toast(context, result.message)
}
