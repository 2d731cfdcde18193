/*
 * Deletes the game's saves via deleteSaves on the IO dispatcher, refreshes the caller's save flag
 * from the repository, and toasts the result.
 */
package org.minotro.android

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GameEntry

suspend fun deleteSavesAction(
    repo: EmulatorRepository,
    game: GameEntry,
    hasSaves: MutableState<Boolean>,
    context: Context,
) {
    val ok = withContext(Dispatchers.IO) { deleteSaves(repo, game) }
    // Updated whether or not the delete succeeded.
    hasSaves.value = withContext(Dispatchers.IO) { repo.hasSaveData(game.id) }
    toast(context, if (ok) "Save apagado" else "Falha ao apagar save")
}
