/*
 * Runs a package install from a URI on the IO dispatcher and hands its result back to the
 * suspended caller.
 */
package org.minotro.android

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.PkgInstallResult

internal suspend fun installPkgOnIo(
    repository: EmulatorRepository,
    uri: Uri,
): PkgInstallResult = withContext(Dispatchers.IO) { repository.installPkg(uri) }
