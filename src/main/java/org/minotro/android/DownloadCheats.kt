/*
 * Downloads cheats for one game off the main thread, reloads the cheat info state for that game
 * id, and reports the outcome with a message.
 */
package org.minotro.android

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.CheatInfo
import org.minotro.android.model.GameEntry

suspend fun downloadCheats(
    game: GameEntry,
    repository: EmulatorRepository,
    scope: CoroutineScope,
    cheatInfo: MutableState<CheatInfo?>,
    context: Context
) {
    val ok = withContext(Dispatchers.IO) { repository.downloadCheat(game.id) }
    // The reload happens even when ok is false, so cheatInfo follows the repository either way.
    reloadCheatInfo(scope, repository, cheatInfo, game.id)
    toast(context, if (ok) "Cheats baixados" else "Nenhum cheat encontrado para este jogo")
}
