package org.minotro.android.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import org.minotro.android.R
import org.minotro.android.overlay.Digital1Flags
import org.minotro.android.overlay.Digital2Flags

/**
 * One virtual control: its default top-left corner as fractions of the screen, its size in dp and,
 * for a plain button, the State.digital word and bit it sets. "dpad" and the two sticks are drawn
 * and handled apart.
 */
data class VirtualButtonSpec(
    val id: String,
    val label: String,
    val defaultX: Float,
    val defaultY: Float,
    val drawable: Int,
    val word: Int = 0,
    val bit: Int = 0,
    val sizeDp: Int = 56,
) {
    companion object {
        val all = listOf(
            VirtualButtonSpec("l2", "L2", 0.03f, 0.04f, R.drawable.l2, 1, Digital2Flags.CELL_PAD_CTRL_L2.bit),
            VirtualButtonSpec("l1", "L1", 0.03f, 0.18f, R.drawable.l1, 1, Digital2Flags.CELL_PAD_CTRL_L1.bit),
            VirtualButtonSpec("r2", "R2", 0.88f, 0.04f, R.drawable.r2, 1, Digital2Flags.CELL_PAD_CTRL_R2.bit),
            VirtualButtonSpec("r1", "R1", 0.88f, 0.18f, R.drawable.r1, 1, Digital2Flags.CELL_PAD_CTRL_R1.bit),
            VirtualButtonSpec("triangle", "△", 0.84f, 0.36f, R.drawable.triangle, 1, Digital2Flags.CELL_PAD_CTRL_TRIANGLE.bit),
            VirtualButtonSpec("square", "□", 0.78f, 0.5f, R.drawable.square, 1, Digital2Flags.CELL_PAD_CTRL_SQUARE.bit),
            VirtualButtonSpec("circle", "○", 0.9f, 0.5f, R.drawable.circle, 1, Digital2Flags.CELL_PAD_CTRL_CIRCLE.bit),
            VirtualButtonSpec("cross", "✕", 0.84f, 0.64f, R.drawable.cross, 1, Digital2Flags.CELL_PAD_CTRL_CROSS.bit),
            VirtualButtonSpec("select", "Share", 0.36f, 0.04f, R.drawable.select, 0, Digital1Flags.CELL_PAD_CTRL_SELECT.bit),
            VirtualButtonSpec("start", "Options", 0.56f, 0.04f, R.drawable.start, 0, Digital1Flags.CELL_PAD_CTRL_START.bit),
            VirtualButtonSpec("ps", "PS", 0.47f, 0.84f, R.drawable.ps, 0, Digital1Flags.CELL_PAD_CTRL_PS.bit),
            VirtualButtonSpec("l3", "L3", 0.06f, 0.84f, R.drawable.l3, 0, Digital1Flags.CELL_PAD_CTRL_L3.bit),
            VirtualButtonSpec("r3", "R3", 0.88f, 0.84f, R.drawable.r3, 0, Digital1Flags.CELL_PAD_CTRL_R3.bit),
            VirtualButtonSpec("dpad", "", 0.05f, 0.36f, R.drawable.dpad_top, sizeDp = 120),
            VirtualButtonSpec("left_stick", "L", 0.2f, 0.6f, R.drawable.left_stick, sizeDp = 110),
            VirtualButtonSpec("right_stick", "R", 0.62f, 0.6f, R.drawable.right_stick, sizeDp = 110),
        )
    }
}

@Composable
private fun Face(drawable: Int, label: String, modifier: Modifier, tint: ColorFilter?) {
    Box(modifier, contentAlignment = Alignment.Center) {
        Image(painterResource(drawable), contentDescription = label, modifier = Modifier.fillMaxSize(), colorFilter = tint)
        Text(label, color = Color.White, style = MaterialTheme.typography.labelMedium)
    }
}

/** Draws a control's placeholder art with its label; a stick's knob sits at knob px from the center. */
@Composable
fun BoxScope.ButtonFace(spec: VirtualButtonSpec, tint: ColorFilter? = null, knob: Offset = Offset.Zero) {
    when (spec.id) {
        "dpad" -> listOf(
            Triple(R.drawable.dpad_top, "▲", Alignment.TopCenter),
            Triple(R.drawable.dpad_bottom, "▼", Alignment.BottomCenter),
            Triple(R.drawable.dpad_left, "◀", Alignment.CenterStart),
            Triple(R.drawable.dpad_right, "▶", Alignment.CenterEnd),
        ).forEach { (drawable, label, alignment) -> Face(drawable, label, Modifier.fillMaxSize(0.34f).align(alignment), tint) }
        "left_stick", "right_stick" -> {
            val background = if (spec.id == "left_stick") R.drawable.left_stick_background else R.drawable.right_stick_background
            Image(painterResource(background), null, Modifier.fillMaxSize(), colorFilter = tint)
            Face(
                spec.drawable,
                spec.label,
                Modifier.fillMaxSize(0.5f).align(Alignment.Center).offset { IntOffset(knob.x.roundToInt(), knob.y.roundToInt()) },
                tint,
            )
        }
        else -> Face(spec.drawable, spec.label, Modifier.fillMaxSize(), tint)
    }
}
