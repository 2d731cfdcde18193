/*
 * Removes a game through the repository on the IO dispatcher, then refreshes the games list state
 * and shows a message chosen by whether the deletion succeeded.
 */
package org.minotro.android

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GameEntry

suspend fun deleteGame(
    repository: EmulatorRepository,
    game: GameEntry,
    scope: CoroutineScope,
    gamesLoading: MutableState<Boolean>,
    games: MutableState<List<GameEntry>>,
    context: Context
) {
    withContext(Dispatchers.IO) {
        repository.deleteGame(game.id)
    }.let { ok ->
        refreshGames(scope, gamesLoading, repository, games)
        // The refresh runs on both outcomes, and it runs back on the caller's dispatcher once
        // withContext returns.
        toast(context, if (ok) "Jogo removido" else "Falha ao remover o jogo")
    }
}
