/*
 * Fetches a game's details by id in the caller's context, with no dispatcher switch.
 */
package org.minotro.android

import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GameDetails
import org.minotro.android.model.GameEntry

suspend fun loadDetails(repository: EmulatorRepository, game: GameEntry): GameDetails {
    return repository.loadGameDetails(game.id)
}
