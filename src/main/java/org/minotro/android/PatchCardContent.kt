/*
 * Draws one patch row inside a column: the name, an optional author and version line, and a switch
 * at the end. The switch mirrors patch.enabled and reports each change to onTogglePatch with the
 * patch name.
 */
package org.minotro.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import org.minotro.android.model.PatchEntry

internal class PatchCardContent(
    private val patch: PatchEntry,
    private val onTogglePatch: (String, Boolean) -> Unit,
) {
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier =
                Modifier.fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the text column all width the switch leaves, pushing the switch to
            // the row's end.
            Column(
                modifier = Modifier.weight(1f),
            ) {
                // A blank name is shown as the label "Patch".
                Text(
                    text = patch.name.ifBlank { "Patch" },
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // Author and version, whichever are present, joined by a bullet
                val details =
                    listOfNotNull(
                        patch.author.takeIf { it.isNotBlank() },
                        patch.appVer.takeIf { it.isNotBlank() }?.let { "v$it" },
                    ).joinToString(" • ")

                // With both fields blank, details is empty and the second line is left out; author
                // blank and appVer "1.2" yields just "v1.2".
                if (details.isNotBlank()) {
                    Text(
                        text = details,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            // The callback gets the raw patch.name, not the "Patch" label, so a blank-named patch
            // reports its blank name.
            AppSwitch(
                checked = patch.enabled,
                onCheckedChange = { onTogglePatch(patch.name, it) },
            )
        }
    }
}
