/*
 * Takes the node's bounds in window coordinates and finds its owning Activity's window. It asks
 * PixelCopy to copy that area into a new ARGB_8888 bitmap, then drains the main looper so the copy
 * callback runs before the result is checked.
 */
package org.minotro.android

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.SemanticsNodeInteraction
import kotlin.math.roundToInt
import org.robolectric.Shadows.shadowOf

/**
 * captureToImage() without its forceRedraw step. Compose's own captureToImage() waits up to 2 s
 * for a draw pass (OnDrawListener / frame-commit callback) that Robolectric never performs, so it
 * always ends in ComposeTimeoutException (robolectric/robolectric#8071). The PixelCopy that follows
 * it works under @GraphicsMode(NATIVE) (ShadowNativePixelCopy), so this does just that part.
 */
fun SemanticsNodeInteraction.captureToImageRobolectric(): ImageBitmap {
    val node = fetchSemanticsNode()
    val view: View = (node.root as ViewRootForTest).view
    val b = node.boundsInWindow
    val rect = Rect(b.left.roundToInt(), b.top.roundToInt(), b.right.roundToInt(), b.bottom.roundToInt())
    // The view's context may be wrapped in ContextWrappers, so the baseContext chain is walked
    // until an Activity is found.
    val window = checkNotNull(generateSequence(view.context) { (it as? android.content.ContextWrapper)?.baseContext }
        .filterIsInstance<android.app.Activity>().firstOrNull()) { "no Activity for $view" }.window
    // createBitmap throws for a zero width or height, so a node with empty bounds cannot be
    // captured.
    val bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
    // -1 is not a PixelCopy result code, so it stays if the callback never runs, and the check
    // below then fails.
    var result = -1
    PixelCopy.request(window, rect, bitmap, { result = it }, Handler(Looper.getMainLooper()))
    shadowOf(Looper.getMainLooper()).idle()
    check(result == PixelCopy.SUCCESS) { "PixelCopy failed: $result" }
    return bitmap.asImageBitmap()
}
