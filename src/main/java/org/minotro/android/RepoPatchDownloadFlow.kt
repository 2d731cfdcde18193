/*
 * Downloads a repository patch from its URL for one game on the IO dispatcher. It then reloads
 * patch info and reports the outcome in a toast.
 */
package org.minotro.android

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.minotro.android.data.EmulatorRepository
import org.minotro.android.model.GameEntry
import org.minotro.android.model.PatchInfo
import org.minotro.android.model.RepoPatch

internal suspend fun downloadRepoPatch(
    game: GameEntry,
    repository: EmulatorRepository,
    repoPatch: RepoPatch,
    scope: CoroutineScope,
    patchInfo: MutableState<PatchInfo?>,
    context: Context,
) {
    val ok = withContext(Dispatchers.IO) {
        repository.downloadPatch(game.id, repoPatch.downloadUrl)
    }
    // Patch info is reloaded whether or not the download worked. Only the toast text depends on
    // the Boolean result.
    reloadPatchInfo(scope, repository, patchInfo, game.id)
    toast(context, if (ok) "Patch baixado" else "Falha ao baixar patch")
}
