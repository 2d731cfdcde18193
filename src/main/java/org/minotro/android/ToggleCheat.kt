/*
 * Turns one cheat of a game on or off through the repository on the IO dispatcher, then reloads
 * that game's cheat info state.
 */
package org.minotro.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.CheatEntry
import org.minotro.android.model.CheatInfo
import org.minotro.android.model.GameEntry

suspend fun setCheatEnabled(
    game: GameEntry,
    repository: EmulatorRepository,
    cheat: CheatEntry,
    enabled: Boolean,
    scope: CoroutineScope,
    cheatInfo: MutableState<CheatInfo?>
) {
    // The repository's return value is ignored and no message is shown, so the reload alone
    // updates cheatInfo.
    withContext(Dispatchers.IO) { repository.setCheatEnabled(game.id, cheat, enabled) }
    reloadCheatInfo(scope, repository, cheatInfo, game.id)
}
