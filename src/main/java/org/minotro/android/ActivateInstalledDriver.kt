/*
 * Passes an install result's path to the repository's driver activation and returns the resulting
 * driver list.
 */
package org.minotro.android

import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GpuDriverEntry
import org.minotro.android.model.PkgInstallResult

internal fun activateInstalledDriver(
    repository: EmulatorRepository,
    result: PkgInstallResult,
): List<GpuDriverEntry> = repository.activateInstalledDriver(result.path)
