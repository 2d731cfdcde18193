/*
 * Starts the app once without asserting anything. It waits for loading to finish, prints every
 * text node to standard output and writes a PNG of the root using captureToImageRobolectric.
 */
package org.minotro.android

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test

/**
 * The README's start command, not a test (surefire's default run leaves it out): MainActivity with
 * the core stand-in and the remote stub, the texts on its screen printed and target/screen.png.
 */
class AppStart : AppTestBase() {
    @Test
    fun start() {
        // Loading counts as finished once no node has progress-bar semantics; waitUntil fails
        // after 10 s otherwise.
        compose.waitUntil(10_000) {
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty()
        }
        // Each node's text list is joined with " | ", giving one printed line per node.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .forEach { node -> println(node.config[SemanticsProperties.Text].joinToString(" | ")) }
        val screen = compose.onRoot().captureToImageRobolectric().asAndroidBitmap()
        File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Tela salva em target/screen.png")
    }
}
