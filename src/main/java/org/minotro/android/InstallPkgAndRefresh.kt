/*
 * Installs a package from a URI while a child coroutine polls install progress into the shared
 * state. Afterwards it clears that state, reloads the game list and shows the result message as a
 * toast.
 */
package org.minotro.android

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GameEntry

internal suspend fun CoroutineScope.installPackage(
    repository: EmulatorRepository,
    installState: MutableState<InstallProgressState?>,
    uri: Uri,
    scope: CoroutineScope,
    gamesLoading: MutableState<Boolean>,
    games: MutableState<List<GameEntry>>,
    context: Context,
) {
    // Progress is polled in a child job that lives only while the install runs
    val poll = launch {
        pollInstallProgress(repository, installState)
    }
    val result = installPkgOnIo(repository, uri)
    // Polling is cancelled before the progress state is set to null, so the polling job is stopped
    // before the state is cleared.
    poll.cancel()
    installState.value = null
    refreshGames(scope, gamesLoading, repository, games)
    toast(context, result.message)
}
