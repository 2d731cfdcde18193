/*
 * Bundles a text label, a vector icon and a click callback into one immutable value.
 */
package org.minotro.android

import androidx.compose.ui.graphics.vector.ImageVector

internal data class ExpressiveFabItem(
    val label: String,
    val icon: ImageVector,
    val onClick: () -> Unit,
)
