/*
 * File-private variant that activates the driver at an install result's path and returns the
 * repository's driver list.
 */
package org.minotro.android

import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GpuDriverEntry
import org.minotro.android.model.PkgInstallResult

private fun activateInstalledDriverAgain(
    repository: EmulatorRepository,
    result: PkgInstallResult,
): List<GpuDriverEntry> = repository.activateInstalledDriver(result.path)
