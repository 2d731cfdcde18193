/*
 * Deletes all of a game's data off the main thread, refreshes the caller's save flag, then toasts
 * the result.
 */
package org.minotro.android

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GameEntry

suspend fun deleteGameDataAction(
    repo: EmulatorRepository,
    game: GameEntry,
    hasSaves: MutableState<Boolean>,
    context: Context,
) {
    val ok = withContext(Dispatchers.IO) { repo.deleteAllGameData(game.id) }
    // Re-queried rather than set to false, so the flag matches whatever data remains.
    hasSaves.value = withContext(Dispatchers.IO) { repo.hasSaveData(game.id) }
    toast(context, if (ok) "Dados do jogo apagados" else "Falha ao apagar dados")
}
