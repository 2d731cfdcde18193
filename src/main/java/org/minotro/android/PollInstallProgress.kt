/*
 * Reads install progress on the IO dispatcher in a loop that never ends on its own, so the caller
 * must cancel it.
 */
package org.minotro.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository

// Polls the install progress every 100 ms until the coroutine is cancelled.
internal suspend fun pollInstallProgress(
    repository: EmulatorRepository,
    installState: MutableState<InstallProgressState?>,
) {
    while (true) {
        val value = withContext(Dispatchers.IO) { repository.getInstallProgress() }
        // Readings outside 0..100 are skipped, so the last valid progress stays shown.
        if (value in 0..100) {
            // A null state stays null, since progress is only copied into an existing state.
            installState.value = installState.value?.copy(progress = value)
        }
        delay(100)
    }
}
