/*
 * Turns a game's named patch on or off on the IO dispatcher, then reloads that game's patch info
 * into shared state.
 */
package org.minotro.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GameEntry
import org.minotro.android.model.PatchInfo

internal suspend fun setPatchEnabled(
    game: GameEntry,
    repository: EmulatorRepository,
    name: String,
    enabled: Boolean,
    scope: CoroutineScope,
    patchInfo: MutableState<PatchInfo?>,
) {
    withContext(Dispatchers.IO) { repository.setPatchEnabled(game.id, name, enabled) }
    // The reload starts only after withContext returns, so it follows the write.
    reloadPatchInfo(scope, repository, patchInfo, game.id)
}
