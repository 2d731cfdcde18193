/*
 * Loads a game's details by id, turning anything thrown into null.
 */
package org.minotro.android

import org.minotro.android.model.GameDetails
import org.minotro.android.model.GameEntry

fun fetchGameDetails(
    loadGameDetails: (String) -> GameDetails?,
    game: GameEntry,
): GameDetails? = runCatching { loadGameDetails(game.id) }.getOrNull()
