/*
 * Loads trophy info for the game's id on the IO dispatcher and stores the result, which may be
 * null, in the given Compose state.
 */
package org.minotro.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GameEntry
import org.minotro.android.model.TrophyInfo

internal suspend fun loadTrophyInfo(
    repository: EmulatorRepository,
    game: GameEntry,
    trophyInfo: MutableState<TrophyInfo?>,
) {
    val info = withContext(Dispatchers.IO) { repository.loadTrophyInfo(game.id) }
    trophyInfo.value = info
}
