/*
 * Draws a floating editor panel for virtual on-screen buttons and turns user input into writes on
 * the state objects it is given. It holds no state of its own. Every value it reads or changes is
 * a shared `MutableState` or `SnapshotStateMap` passed in by the caller, so edits show up wherever
 * those states are observed. The sliders work either on the global scale and opacity or on one
 * selected button's override, depending on per-button mode and the current selection. Nothing is
 * written to `ControlPrefs` until the save button is pressed. Resetting only changes the in-memory
 * state.
 */
package org.minotro.android.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import org.minotro.android.data.ControlPrefs

/**
 * A composable function value that takes an `AnimatedVisibilityScope`, so an instance can be
 * passed directly as the content lambda of an animated-visibility container. Each constructor
 * value is captured once, but the state holders inside are read on every recomposition, so the
 * panel follows their changes.
 */
internal class VirtualControlLayoutEditorPanel(
    private val panelWidthDp: Dp,
    private val overlayColor: Color,
    private val overlayTextColor: Color,
    private val overlaySecondaryTextColor: Color,
    private val widthPx: Float,
    private val panelWidthPx: Float,
    private val panelHeightPx: Float,
    private val panelTopPaddingPx: Float,
    private val maxPanelY: Float,
    private val initialPanelOffset: Offset,
    private val animateMenuOffset: MutableState<Boolean>,
    private val menuOffset: MutableState<Offset>,
    private val menuExpanded: MutableState<Boolean>,
    private val selectedButtonId: MutableState<String?>,
    private val specs: List<VirtualButtonSpec>,
    private val controlsEnabled: MutableState<Boolean>,
    private val toggleMode: MutableState<Boolean>,
    private val showGrid: MutableState<Boolean>,
    private val perButtonMode: MutableState<Boolean>,
    private val perButtonScaleOverrides: SnapshotStateMap<String, Float>,
    private val perButtonOpacityOverrides: SnapshotStateMap<String, Float>,
    private val buttonScale: MutableFloatState,
    private val buttonOpacity: MutableFloatState,
    private val overlayAccent: Color,
    private val context: Context,
    private val onBack: () -> Unit,
    private val positions: SnapshotStateMap<String, Pair<Float, Float>>,
    private val overlayAccentOn: Color,
) : @Composable
    (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        Column(
            modifier =
                Modifier.width(panelWidthDp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(color = overlayColor)
                    .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Fixed-height header row: the drag handle is centred at the top and the close button
            // is pinned to the top end, overlapping in the same `Box`.
            Box(modifier = Modifier.fillMaxWidth().height(20.dp)) {
                // Drag handle that moves the floating panel
                Box(
                    modifier =
                        Modifier.width(42.dp)
                            .height(5.dp)
                            .clip(RoundedCornerShape(99.dp))
                            .background(color = overlaySecondaryTextColor.copy(alpha = 0.65f))
                            .align(Alignment.TopCenter)
                            .pointerInput(
                                widthPx,
                                panelWidthPx,
                                panelHeightPx,
                            ) {
                                // `pointerInput` is keyed on the screen and panel sizes, so the
                                // gesture block restarts when any of them changes.
                                // `panelDragHandler` gets the bounds and the offset state so that
                                // dragging can move the panel by updating `menuOffset`.
                                panelDragHandler(
                                    widthPx = widthPx,
                                    panelWidthPx = panelWidthPx,
                                    panelTopPaddingPx = panelTopPaddingPx,
                                    maxPanelY = maxPanelY,
                                    animateMenuOffset = animateMenuOffset,
                                    menuOffset = menuOffset,
                                )
                            },
                )

                // Close clears `animateMenuOffset` before restoring `menuOffset` to
                // `initialPanelOffset`, then collapses the menu. The next time the panel opens, it
                // starts from the initial position.
                IconButton(
                    onClick = {
                        animateMenuOffset.value = false
                        menuOffset.value = initialPanelOffset
                        menuExpanded.value = false
                    },
                    modifier = Modifier.size(22.dp).align(Alignment.TopEnd),
                ) {
                    CloseIcon(tint = overlayTextColor)
                }
            }

            val selectedButtonLabel =
                selectedButtonId.value?.let { id ->
                    specs.firstOrNull { it.id == id }?.label ?: id
                } ?: "Todos"
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Botão atual: $selectedButtonLabel",
                    style = MaterialTheme.typography.titleMedium,
                    color = overlayTextColor,
                    fontWeight = FontWeight.SemiBold,
                )
                // The interaction source is remembered so the same instance survives
                // recomposition. Together with `indication = null`, the text responds to taps
                // without drawing a ripple.
                val interactionSource = remember { MutableInteractionSource() }
                // Clearing the selection sends the sliders back to editing the global values, even
                // while per-button mode stays on.
                Text(
                    text = "Selecionar todos",
                    modifier =
                        Modifier.clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = { selectedButtonId.value = null },
                        ),
                    style = MaterialTheme.typography.bodyMedium,
                    color = overlaySecondaryTextColor,
                    fontWeight = FontWeight.Medium,
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OverlayCheckboxRow(
                    label = "Ativado",
                    checked = controlsEnabled.value,
                    onToggle = { controlsEnabled.value = it },
                    textColor = overlayTextColor,
                )
                OverlayCheckboxRow(
                    label = "Alternar",
                    checked = toggleMode.value,
                    onToggle = { toggleMode.value = it },
                    textColor = overlayTextColor,
                )
                OverlayCheckboxRow(
                    label = "Grade",
                    checked = showGrid.value,
                    onToggle = { showGrid.value = it },
                    textColor = overlayTextColor,
                )
            }

            // Turning per-button mode off also clears the selection, so no stale id is left behind
            // if the mode is turned on again.
            OverlayCheckboxRow(
                label = "Selecionar botão",
                checked = perButtonMode.value,
                onToggle = {
                    perButtonMode.value = it
                    if (!it) {
                        selectedButtonId.value = null
                    }
                },
                textColor = overlayTextColor,
            )
            // The hint appears only in the in-between state: per-button mode is on, but no button
            // has been picked yet.
            if (perButtonMode.value && selectedButtonId.value == null) {
                Text(
                    text = "Toque em um botão para editar somente ele.",
                    style = MaterialTheme.typography.bodySmall,
                    color = overlaySecondaryTextColor,
                )
            }

            // The effective target is null whenever per-button mode is off, even if
            // `selectedButtonId` still holds an id. Null means the sliders edit the global values.
            val selectedButtonIdValue =
                if (perButtonMode.value) selectedButtonId.value else null
            // A selected button with no entry in the override maps is treated as factor 1f. For
            // example, a fresh selection shows "100%" on both sliders until it is moved.
            val scaleFactor =
                selectedButtonIdValue?.let { perButtonScaleOverrides[it] ?: 1f } ?: 1f
            val opacityFactor =
                selectedButtonIdValue?.let { perButtonOpacityOverrides[it] ?: 1f } ?: 1f

            // Each slider shares one target, chosen by `selectedButtonIdValue`, across its text,
            // value, range, change handler and label width, so all of them switch together. The
            // handler captures the id from this composition.
            OverlaySliderRow(
                label = "Escala",
                valueText =
                    selectedButtonIdValue?.let { "${(scaleFactor * 100).roundToInt()}%"
                    } ?: "${(buttonScale.floatValue * 100).roundToInt()}%",
                value = selectedButtonIdValue?.let { scaleFactor } ?: buttonScale.floatValue,
                onValueChange = {
                    if (selectedButtonIdValue != null) {
                        // Per-button scale may go from 0.35 to 2.0. The `coerceIn` bounds match
                        // `valueRange`, so stored values stay inside what the slider can show.
                        perButtonScaleOverrides[selectedButtonIdValue] = it.coerceIn(0.35f, 2.0f)
                    } else {
                        // Global scale is bounded more tightly, from 0.6 to 1.6. For example, a
                        // raw 1.234 shows as "123%" after `roundToInt` on 123.4.
                        buttonScale.floatValue = it.coerceIn(0.6f, 1.6f)
                    }
                },
                valueRange = if (selectedButtonIdValue != null) 0.35f..2.0f else 0.6f..1.6f,
                labelWidth = if (selectedButtonIdValue != null) 66 else 40,
                textColor = overlayTextColor,
            )
            // The opacity slider mirrors the scale slider with its own ranges. For example, a
            // global opacity of 0.5 displays as "50%".
            OverlaySliderRow(
                label = "Opacidade",
                valueText =
                    selectedButtonIdValue?.let { "${(opacityFactor * 100).roundToInt()}%"
                    } ?: "${(buttonOpacity.floatValue * 100).roundToInt()}%",
                value = selectedButtonIdValue?.let { opacityFactor } ?: buttonOpacity.floatValue,
                onValueChange = {
                    if (selectedButtonIdValue != null) {
                        // Per-button opacity may go up to 2.0, above the global maximum of 1.0.
                        perButtonOpacityOverrides[selectedButtonIdValue] = it.coerceIn(0.2f, 2.0f)
                    } else {
                        // Global opacity has a floor of 0.15, so the slider cannot set buttons
                        // below that level.
                        buttonOpacity.floatValue = it.coerceIn(0.15f, 1.0f)
                    }
                },
                valueRange = if (selectedButtonIdValue != null) 0.2f..2.0f else 0.15f..1.0f,
                labelWidth = if (selectedButtonIdValue != null) 72 else 34,
                textColor = overlayTextColor,
            )

            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Reset moves each spec's button back to its default coordinates. It sets scale to
                // 1 and opacity to 0.5, drops all per-button overrides and clears the selection.
                // Position entries for ids that match no spec are left as they are. Nothing is
                // persisted here.
                IconButton(
                    onClick = {
                        specs.forEach { spec -> positions[spec.id] = spec.defaultX to spec.defaultY }
                        buttonScale.floatValue = 1f
                        buttonOpacity.floatValue = 0.5f
                        perButtonScaleOverrides.clear()
                        perButtonOpacityOverrides.clear()
                        selectedButtonId.value = null
                    },
                    modifier =
                        Modifier.size(44.dp)
                            .clip(CircleShape)
                            .background(color = overlayAccent),
                ) {
                    ResetIcon(tint = overlayAccentOn)
                }

                // Save writes plain-map copies of the current state, made with `toMap`, through
                // `ControlPrefs`, and only then calls `onBack`. Leaving the editor by any other
                // way does not store these edits.
                IconButton(
                    onClick = {
                        ControlPrefs.setVirtualButtonPositions(context, positions.toMap())
                        ControlPrefs.setVirtualButtonScale(context, buttonScale.floatValue)
                        ControlPrefs.setVirtualButtonOpacity(context, buttonOpacity.floatValue)
                        ControlPrefs.setVirtualButtonScaleOverrides(context, perButtonScaleOverrides.toMap())
                        ControlPrefs.setVirtualButtonOpacityOverrides(context, perButtonOpacityOverrides.toMap())
                        onBack()
                    },
                    modifier =
                        Modifier.size(44.dp)
                            .clip(CircleShape)
                            .background(color = overlayAccent),
                ) {
                    SaveIcon(tint = overlayAccentOn)
                }
            }
        }
    }
}
