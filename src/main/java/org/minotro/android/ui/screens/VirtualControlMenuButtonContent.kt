/*
 * Draws the collapsed virtual-control menu as a pill-shaped button with a plus icon. Tapping it
 * writes three caller-owned states: the menu offset, an animation flag and an expanded flag. The
 * caller observes these to reopen the panel at initialPanelOffset.
 */
package org.minotro.android.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * As an AnimatedVisibilityScope extension, it can only be called from inside AnimatedVisibility
 * content.
 */
@Composable
fun AnimatedVisibilityScope.VirtualControlMenuButtonContent(
    panelMiniWidthDp: Dp,
    overlayColor: Color,
    initialPanelOffset: Offset,
    menuOffset: MutableState<Offset>,
    animateMenuOffset: MutableState<Boolean>,
    menuExpanded: MutableState<Boolean>,
    overlayTextColor: Color,
) {
    // The 28dp corner radius is larger than half the 50dp height (25dp), so both short ends render
    // fully rounded.
    Box(
        modifier =
            Modifier
                .size(panelMiniWidthDp, 50.dp)
                .clip(RoundedCornerShape(28.dp))
                .background(overlayColor)
                .clickable(
                    onClick =
                        remember(initialPanelOffset) {
                            {
                                // Reopen the menu panel at its initial position
                                menuOffset.value = initialPanelOffset
                                // All three writes run in one click handler, so the next
                                // recomposition sees the reset offset together with the flags.
                                animateMenuOffset.value = true
                                menuExpanded.value = true
                            }
                        },
                ),
        contentAlignment = Alignment.Center,
    ) {
        // contentDescription is the label screen readers announce for this icon-only button.
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Abrir menu",
            tint = overlayTextColor,
        )
    }
}
