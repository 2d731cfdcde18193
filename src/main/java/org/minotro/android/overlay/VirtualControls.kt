package org.minotro.android.overlay

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.minotro.android.data.ControlPrefs
import org.minotro.android.ui.screens.ButtonFace
import org.minotro.android.ui.screens.VirtualButtonSpec

/** Sets or clears one bit of state.digital[word]. */
private fun State.set(word: Int, bit: Int, down: Boolean) {
    digital[word] = if (down) digital[word] or bit else digital[word] and bit.inv()
}

/** Sets or clears one bit and sends the whole pad to the core. */
private fun State.press(word: Int, bit: Int, down: Boolean) {
    set(word, bit, down)
    PadInput.send(this)
}

private val dpadBits = listOf(
    DpadButton.Top to Digital1Flags.CELL_PAD_CTRL_UP.bit,
    DpadButton.Bottom to Digital1Flags.CELL_PAD_CTRL_DOWN.bit,
    DpadButton.Left to Digital1Flags.CELL_PAD_CTRL_LEFT.bit,
    DpadButton.Right to Digital1Flags.CELL_PAD_CTRL_RIGHT.bit,
)

/** The in-game virtual pad, laid out from ControlPrefs; every touch goes out through PadInput. */
@Composable
fun VirtualControls() {
    val context = LocalContext.current
    val state = remember { State() }
    val positions = remember { ControlPrefs.getVirtualButtonPositions(context) }
    val scale = remember { ControlPrefs.getVirtualButtonScale(context) }
    val opacity = remember { ControlPrefs.getVirtualButtonOpacity(context) }
    val scaleOverrides = remember { ControlPrefs.getVirtualButtonScaleOverrides(context) }
    val opacityOverrides = remember { ControlPrefs.getVirtualButtonOpacityOverrides(context) }
    val scope = rememberCoroutineScope()
    BoxWithConstraints(Modifier.fillMaxSize()) {
        VirtualButtonSpec.all.forEach { spec ->
            val (x, y) = positions[spec.id] ?: (spec.defaultX to spec.defaultY)
            val buttonSize = (spec.sizeDp * scale * (scaleOverrides[spec.id] ?: 1f)).dp
            val luminance = if (OverlayLuminance.enabled) OverlayLuminance.luminanceAt(x, y, buttonSize / maxWidth, buttonSize / maxHeight) else null
            val tint = luminance?.let {
                ColorFilter.tint(if (it > 0.5f) Color.Black.copy(alpha = 0.35f) else Color.White.copy(alpha = 0.2f), BlendMode.SrcAtop)
            }
            val modifier = Modifier.offset(maxWidth * x, maxHeight * y).size(buttonSize)
                .alpha((opacity * (opacityOverrides[spec.id] ?: 1f)).coerceIn(0f, 1f))
            when (spec.id) {
                "dpad" -> {
                    val dpad = remember { DpadState() }
                    Box(
                        modifier.pointerInput(Unit) {
                            awaitEachGesture {
                                do {
                                    val change = awaitPointerEvent().changes.first()
                                    dpad.clear()
                                    if (change.pressed) {
                                        val dx = change.position.x / size.width - 0.5f
                                        val dy = change.position.y / size.height - 0.5f
                                        if (dy < -0.17f) dpad.setBtn(DpadButton.Top)
                                        if (dy > 0.17f) dpad.setBtn(DpadButton.Bottom)
                                        if (dx < -0.17f) dpad.setBtn(DpadButton.Left)
                                        if (dx > 0.17f) dpad.setBtn(DpadButton.Right)
                                    }
                                    // All four directions change together, so the pad goes out once per event.
                                    dpadBits.forEach { (button, bit) -> state.set(0, bit, dpad.isActive(button)) }
                                    PadInput.send(state)
                                } while (change.pressed)
                            }
                        },
                    ) { ButtonFace(spec, tint) }
                }
                "left_stick", "right_stick" -> {
                    val left = spec.id == "left_stick"
                    val knob = remember { mutableStateOf(Offset.Zero) }
                    val isPressing = remember { mutableStateOf(false) }
                    val longPressActive = remember { mutableStateOf(false) }
                    val click = { down: Boolean ->
                        state.press(0, (if (left) Digital1Flags.CELL_PAD_CTRL_L3 else Digital1Flags.CELL_PAD_CTRL_R3).bit, down)
                    }
                    Box(
                        modifier
                            .pointerInput(Unit) {
                                detectTapGestures(
                                    onPress = { awaitTouchStickPress(click, isPressing, longPressActive) },
                                    onLongPress = {
                                        longPressActive.value = true
                                        click(true)
                                    },
                                    onTap = { scope.launch { flashStickClick(click) } },
                                )
                            }
                            .pointerInput(Unit) {
                                val radius = size.width / 2f
                                fun move(to: Offset) {
                                    knob.value = if (to.getDistance() > radius) to * (radius / to.getDistance()) else to
                                    val ax = (128 + knob.value.x / radius * 127).toInt().coerceIn(0, 255)
                                    val ay = (128 + knob.value.y / radius * 127).toInt().coerceIn(0, 255)
                                    if (left) state.leftStickX = ax else state.rightStickX = ax
                                    if (left) state.leftStickY = ay else state.rightStickY = ay
                                    PadInput.send(state)
                                }
                                detectDragGestures(
                                    onDragEnd = { move(Offset.Zero) },
                                    onDragCancel = { move(Offset.Zero) },
                                ) { change, drag ->
                                    change.consume()
                                    move(knob.value + drag)
                                }
                            },
                    ) { ButtonFace(spec, tint, knob.value) }
                }
                else -> {
                    val pressed = remember { mutableStateOf(false) }
                    Box(
                        modifier.pointerInput(Unit) {
                            detectTapGestures(onPress = { awaitTouchButtonPress({ state.press(spec.word, spec.bit, it) }, pressed) })
                        },
                    ) { ButtonFace(spec, tint) }
                }
            }
        }
    }
}
