/*
 * Hands installing a GPU driver from a URI to the repository and returns its result.
 */
package org.minotro.android

import android.net.Uri
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.PkgInstallResult

internal fun installGpuDriver(
    repository: EmulatorRepository,
    uri: Uri,
): PkgInstallResult = repository.installGpuDriver(uri)
