/*
 * Downloads a remote GPU driver, then installs it and refreshes the shared driver list and
 * settings state. Toasts tell the user when the download starts and when the flow ends.
 */
package org.minotro.android

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GpuDriverEntry
import org.minotro.android.model.RemoteGpuDriver
import org.minotro.android.model.SettingsSnapshot

internal suspend fun installRemoteGpuDriver(
    remote: RemoteGpuDriver,
    context: Context,
    repository: EmulatorRepository,
    gpuDrivers: MutableState<List<GpuDriverEntry>>,
    settings: MutableState<SettingsSnapshot>,
) {
    toast(context, "Baixando ${remote.name}…")
    val downloaded = withContext(Dispatchers.IO) {
        repository.downloadGpuDriver(remote)
    }
    // On a failed download nothing is installed, but settings are still refreshed before the
    // failure message is shown.
    if (!downloaded.ok) {
        refreshSettings(repository, settings, gpuDrivers)
        toast(context, downloaded.message)
        return
    }

    // The install runs on the IO dispatcher using the downloaded file path.
    val result = withContext(Dispatchers.IO) {
        repository.installGpuDriver(downloaded.filePath)
    }
    // The returned list replaces the driver state before refreshSettings, which receives that same
    // state.
    gpuDrivers.value = result
    refreshSettings(repository, settings, gpuDrivers)
    toast(context, downloaded.message)
}
