/*
 * Imports a patch file from a Uri for one game on the IO dispatcher, then reloads that game's
 * patch info state and shows a success or failure message.
 */
package org.minotro.android

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GameEntry
import org.minotro.android.model.PatchInfo

suspend fun importPatchFile(
    game: GameEntry,
    repository: EmulatorRepository,
    uri: Uri,
    scope: CoroutineScope,
    patchInfo: MutableState<PatchInfo?>,
    context: Context
) {
    // This calls the three-argument overload (repository, game, uri), not this six-parameter
    // function itself. Its Boolean result picks the message.
    val ok = withContext(Dispatchers.IO) { importPatchFile(repository, game, uri) }
    reloadPatchInfo(scope, repository, patchInfo, game.id)
    toast(context, if (ok) "Patch importado" else "Falha ao importar patch")
}
