/*
 * Asks the repository to select the given GPU driver and returns whether that succeeded.
 */
package org.minotro.android

import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GpuDriverEntry

internal fun selectDriver(repository: EmulatorRepository, driver: GpuDriverEntry): Boolean =
    repository.selectGpuDriver(driver)
