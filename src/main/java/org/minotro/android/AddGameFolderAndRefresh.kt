/*
 * Adds a game folder from a URI on the IO dispatcher, refreshes the game list, and shows a toast
 * saying whether the add succeeded.
 */
package org.minotro.android

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GameEntry

internal suspend fun importGameFromUri(
    repository: EmulatorRepository,
    uri: Uri,
    scope: CoroutineScope,
    gamesLoading: MutableState<Boolean>,
    games: MutableState<List<GameEntry>>,
    context: Context,
) {
    val added = withContext(Dispatchers.IO) { repository.addGameFolder(uri) }
    // The refresh runs whatever the outcome, so the list is reloaded even after a failed add.
    refreshGames(scope, gamesLoading, repository, games)
    toast(context, if (added) "Jogo adicionado" else "Falha ao adicionar pasta")
}
