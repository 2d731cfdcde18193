/*
 * Reports whether the repository holds save data for the game's id.
 */
package org.minotro.android

import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GameEntry

suspend fun checkSaveData(
    repo: EmulatorRepository,
    game: GameEntry,
): Boolean = repo.hasSaveData(game.id)
