/*
 * Imports save data from a Uri under the game's id, returning the repository's result.
 */
package org.minotro.android

import android.net.Uri
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GameEntry

suspend fun importSaveData(
    repo: EmulatorRepository,
    game: GameEntry,
    uri: Uri,
): Boolean = repo.importSaveData(game.id, uri)
