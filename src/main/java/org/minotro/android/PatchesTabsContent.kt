/*
 * Emits the Patches and Cheats tabs for a tab row, with the selection held in shared state: index
 * 0 selects Patches and 1 selects Cheats, and clicking a tab writes its index.
 */
package org.minotro.android

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PatchesTabsContent(private val tab: MutableState<Int>) {
    @Composable
    operator fun invoke() {
        Tab(
            selected = tab.value == 0,
            onClick = { tab.value = 0 },
            text = { Text("Patches") },
        )
        Tab(
            selected = tab.value == 1,
            onClick = { tab.value = 1 },
            text = { Text("Cheats") },
        )
    }
}
