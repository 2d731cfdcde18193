/*
 * Lays out the virtual controller buttons over the full screen for editing and hosts a floating
 * settings panel. Button positions are fractions of the screen size, seeded from each spec's
 * default and then overwritten by what ControlPrefs has saved. Scale and opacity combine a global
 * value with optional per-button multipliers. All editor state is remembered Compose state created
 * here and handed to VirtualControlLayoutEditorPanel and VirtualControlMenuButtonContent, which
 * share one menu offset, expansion flag and selection.
 */
package org.minotro.android.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateOffsetAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import org.minotro.android.data.ControlPrefs

/** Moves the floating panel by the drag, keeping it on screen and below the top padding. */
suspend fun PointerInputScope.panelDragHandler(
    widthPx: Float,
    panelWidthPx: Float,
    panelTopPaddingPx: Float,
    maxPanelY: Float,
    animateMenuOffset: MutableState<Boolean>,
    menuOffset: MutableState<Offset>,
) {
    // Each drag delta is added to the current offset and clamped: x between 0 and width minus
    // panel width, y between the top padding and maxPanelY. The coerceAtLeast calls keep each
    // upper bound at or above its lower bound, because coerceIn throws when max is below min. On a
    // 1080 px screen with a 1200 px panel, x is pinned to 0.
    detectDragGestures { change, drag ->
        change.consume()
        // Clearing the flag makes the caller draw menuOffset directly, so the panel follows the
        // finger with no animation lag.
        animateMenuOffset.value = false
        val moved = menuOffset.value + drag
        menuOffset.value = Offset(
            moved.x.coerceIn(0f, (widthPx - panelWidthPx).coerceAtLeast(0f)),
            moved.y.coerceIn(panelTopPaddingPx, maxPanelY.coerceAtLeast(panelTopPaddingPx)),
        )
    }
}

/**
 * AppTestBase.click also matches content descriptions, so tests can find controls by these
 * strings.
 */
@Composable
fun CloseIcon(tint: Color) = Icon(Icons.Default.Close, "Fechar", tint = tint)

@Composable
fun ResetIcon(tint: Color) = Icon(Icons.Default.Refresh, "Restaurar", tint = tint)

@Composable
fun SaveIcon(tint: Color) = Icon(Icons.Default.Done, "Salvar", tint = tint)

@Composable
fun OverlayCheckboxRow(label: String, checked: Boolean, onToggle: (Boolean) -> Unit, textColor: Color) {
    // A click anywhere on the row reports the negation of checked, which is the same value the
    // checkbox passes itself.
    Row(Modifier.clickable { onToggle(!checked) }, verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = onToggle)
        Text(label, color = textColor, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun OverlaySliderRow(
    label: String,
    valueText: String,
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    labelWidth: Int,
    textColor: Color,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The value text has a fixed 44 dp width, so the weighted slider does not change width as
        // the text length changes.
        Text(label, Modifier.width(labelWidth.dp), color = textColor, style = MaterialTheme.typography.bodySmall)
        Slider(value = value, onValueChange = onValueChange, modifier = Modifier.weight(1f), valueRange = valueRange)
        Text(valueText, Modifier.width(44.dp), color = textColor, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * The virtual buttons laid out as ControlPrefs has them: drag a button to move it, tap one in
 * per-button mode to select it. The floating panel edits scale and opacity and saves.
 */
@Composable
fun VirtualControlLayoutEditorScreen(backgroundColor: Color, onBack: () -> Unit) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val specs = VirtualButtonSpec.all
    // Defaults go in first and saved positions overwrite them, so every spec id has an entry and
    // the getValue calls below cannot miss.
    val positions = remember {
        mutableStateMapOf<String, Pair<Float, Float>>().apply {
            specs.forEach { put(it.id, it.defaultX to it.defaultY) }
            putAll(ControlPrefs.getVirtualButtonPositions(context))
        }
    }
    // These maps hold only buttons that have a multiplier; a missing id counts as 1f when sizing
    // and fading.
    val scaleOverrides = remember { mutableStateMapOf<String, Float>().apply { putAll(ControlPrefs.getVirtualButtonScaleOverrides(context)) } }
    val opacityOverrides = remember { mutableStateMapOf<String, Float>().apply { putAll(ControlPrefs.getVirtualButtonOpacityOverrides(context)) } }
    val buttonScale = remember { mutableFloatStateOf(ControlPrefs.getVirtualButtonScale(context)) }
    val buttonOpacity = remember { mutableFloatStateOf(ControlPrefs.getVirtualButtonOpacity(context)) }
    val selectedButtonId = remember { mutableStateOf<String?>(null) }
    val controlsEnabled = remember { mutableStateOf(true) }
    val toggleMode = remember { mutableStateOf(false) }
    val showGrid = remember { mutableStateOf(false) }
    val perButtonMode = remember { mutableStateOf(false) }
    val menuExpanded = remember { mutableStateOf(true) }
    val animateMenuOffset = remember { mutableStateOf(false) }
    // This is 16 dp in from the top and left, and its y also serves as the panel's top padding
    // when clamping.
    val initialPanelOffset = with(density) { Offset(16.dp.toPx(), 16.dp.toPx()) }
    val menuOffset = remember { mutableStateOf(initialPanelOffset) }
    BoxWithConstraints(Modifier.fillMaxSize().background(backgroundColor)) {
        val widthPx = constraints.maxWidth.toFloat()
        val heightPx = constraints.maxHeight.toFloat()
        // Fifteen lines each way split the area into 16 equal columns and rows; on a 1080 px width
        // the vertical lines fall every 67.5 px.
        if (showGrid.value) {
            Canvas(Modifier.fillMaxSize()) {
                for (i in 1 until 16) {
                    drawLine(Color.Gray, Offset(size.width * i / 16, 0f), Offset(size.width * i / 16, size.height))
                    drawLine(Color.Gray, Offset(0f, size.height * i / 16), Offset(size.width, size.height * i / 16))
                }
            }
        }
        if (controlsEnabled.value) {
            specs.forEach { spec ->
                val (x, y) = positions.getValue(spec.id)
                // A button shows the yellow border only when per-button mode is on and it is the
                // selected button.
                val global = perButtonMode.value.not() || selectedButtonId.value != spec.id
                // Fractions become pixels against the box, so x 0.5 on a 1080 px width is 540 px.
                // Size is sizeDp times the global scale times the override, for example 60 × 1.5 ×
                // 0.5 = 45 dp. Opacity is multiplied the same way and clamped to 0.1..1, so 0.8 ×
                // 0.1 = 0.08 still draws at 0.1.
                Box(
                    Modifier
                        .offset { IntOffset((x * widthPx).roundToInt(), (y * heightPx).roundToInt()) }
                        .size((spec.sizeDp * buttonScale.floatValue * (scaleOverrides[spec.id] ?: 1f)).dp)
                        .alpha((buttonOpacity.floatValue * (opacityOverrides[spec.id] ?: 1f)).coerceIn(0.1f, 1f))
                        .then(if (global) Modifier else Modifier.border(2.dp, Color.Yellow))
                        .pointerInput(spec.id) {
                            // With toggleMode on, tapping the already selected button clears the
                            // selection; otherwise a tap selects the tapped button.
                            detectTapGestures {
                                if (perButtonMode.value) {
                                    val again = toggleMode.value && selectedButtonId.value == spec.id
                                    selectedButtonId.value = if (again) null else spec.id
                                }
                            }
                        }
                        .pointerInput(spec.id) {
                            // The position is read from the map on every event, because the x and
                            // y captured at composition would be stale during a drag. Pixels
                            // become fractions, so 108 px on a 1080 px width adds 0.1. The clamp
                            // to 0..1 keeps the top-left corner on screen, not the whole button.
                            detectDragGestures { change, drag ->
                                change.consume()
                                val (px, py) = positions.getValue(spec.id)
                                positions[spec.id] = (px + drag.x / widthPx).coerceIn(0f, 1f) to (py + drag.y / heightPx).coerceIn(0f, 1f)
                            }
                        },
                ) { ButtonFace(spec) }
            }
        }
        // When the screen is shorter than 330 dp, maxPanelY is negative, and panelDragHandler's
        // coerceAtLeast turns that into a fixed top position.
        val panelWidthDp = 340.dp
        val panelWidthPx = with(density) { panelWidthDp.toPx() }
        val panelHeightPx = with(density) { 330.dp.toPx() }
        // The animation is read on every composition so that it keeps tracking menuOffset; the
        // flag only chooses whether the animated or the raw value is drawn.
        val animatedOffset by animateOffsetAsState(menuOffset.value, label = "menu")
        val offset = if (animateMenuOffset.value) animatedOffset else menuOffset.value
        val panel = VirtualControlLayoutEditorPanel(
            panelWidthDp = panelWidthDp,
            overlayColor = Color(0xE6202124),
            overlayTextColor = Color.White,
            overlaySecondaryTextColor = Color(0xFFC4C7C5),
            widthPx = widthPx,
            panelWidthPx = panelWidthPx,
            panelHeightPx = panelHeightPx,
            panelTopPaddingPx = initialPanelOffset.y,
            maxPanelY = heightPx - panelHeightPx,
            initialPanelOffset = initialPanelOffset,
            animateMenuOffset = animateMenuOffset,
            menuOffset = menuOffset,
            menuExpanded = menuExpanded,
            selectedButtonId = selectedButtonId,
            specs = specs,
            controlsEnabled = controlsEnabled,
            toggleMode = toggleMode,
            showGrid = showGrid,
            perButtonMode = perButtonMode,
            perButtonScaleOverrides = scaleOverrides,
            perButtonOpacityOverrides = opacityOverrides,
            buttonScale = buttonScale,
            buttonOpacity = buttonOpacity,
            overlayAccent = MaterialTheme.colorScheme.primary,
            context = context,
            onBack = onBack,
            positions = positions,
            overlayAccentOn = MaterialTheme.colorScheme.onPrimary,
        )
        // The mini button and the full panel share one offset, so collapsing or expanding keeps
        // the same top-left corner, and menuExpanded shows exactly one of them.
        Box(Modifier.offset { IntOffset(offset.x.roundToInt(), offset.y.roundToInt()) }) {
            AnimatedVisibility(visible = !menuExpanded.value) {
                VirtualControlMenuButtonContent(
                    panelMiniWidthDp = 64.dp,
                    overlayColor = Color(0xE6202124),
                    initialPanelOffset = initialPanelOffset,
                    menuOffset = menuOffset,
                    animateMenuOffset = animateMenuOffset,
                    menuExpanded = menuExpanded,
                    overlayTextColor = Color.White,
                )
            }
            AnimatedVisibility(visible = menuExpanded.value) { panel(this) }
        }
    }
}
