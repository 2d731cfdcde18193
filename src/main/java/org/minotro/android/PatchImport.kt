/*
 * Imports a patch file from a content Uri for one game and returns the repository's Boolean
 * result.
 */
package org.minotro.android

import android.net.Uri
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GameEntry

internal suspend fun importPatchFile(
    repository: EmulatorRepository,
    game: GameEntry,
    uri: Uri,
): Boolean = repository.importPatch(game.id, uri)
