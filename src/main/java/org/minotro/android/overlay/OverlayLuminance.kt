/*
 * Holds a 32 by 18 luminance grid as Compose state, so readers recompose when update or clear
 * replaces it. luminanceAt averages the cells under a normalized rectangle and returns null while
 * no grid is set.
 */
package org.minotro.android.overlay

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.math.roundToInt

object OverlayLuminance {
    const val GRID_W = 32
    const val GRID_H = 18

    var grid: FloatArray? by mutableStateOf<FloatArray?>(null)
        private set

    var enabled: Boolean by mutableStateOf(true)

    fun update(values: FloatArray) {
        grid = values
    }

    fun clear() {
        grid = null
    }

    // Average luminance of the grid cells covered by the normalized rectangle
    fun luminanceAt(nx: Float, ny: Float, nw: Float, nh: Float): Float? {
        val g = grid ?: return null
        val maxX = GRID_W - 1
        val maxY = GRID_H - 1
        // Start cells truncate and end cells round. With nx=0.5 and nw=0.1, cx0 is 15 (15.5
        // truncated) and cx1 is 19 (18.6 rounded). The end is clamped to at least the start, so
        // each range covers at least one cell.
        val cx0 = (nx.coerceIn(0f, 1f) * maxX).toInt()
        val cy0 = (ny.coerceIn(0f, 1f) * maxY).toInt()
        val cx1 = ((nx + nw).coerceIn(0f, 1f) * maxX).roundToInt().coerceIn(cx0, maxX)
        val cy1 = ((ny + nh).coerceIn(0f, 1f) * maxY).roundToInt().coerceIn(cy0, maxY)

        var sum = 0f
        var n = 0
        for (cy in cy0..cy1) {
            val row = cy * GRID_W
            for (cx in cx0..cx1) {
                // Cells are read row by row, so values must hold at least GRID_W*GRID_H floats.
                sum += g[row + cx]
                n++
            }
        }
        return if (n > 0) sum / n else null
    }
}
