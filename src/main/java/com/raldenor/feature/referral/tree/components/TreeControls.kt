/*
 * Draws the on-screen controls for a referral tree: a vertical zoom and actions panel, a
 * horizontal bottom bar with a zoom progress track and a view-mode toggle, a reset floating button
 * and a search field. The only state these composables keep is animated colors and remembered
 * click lambdas. Each reads the current scale from TreeViewState and hands every tap to a caller
 * callback. Every button routes its tap through a lambda that plays a haptic click and then runs
 * the callback. The zoom bounds of 0.3 and 3.0 only enable or disable the buttons here and are not
 * enforced on the scale itself.
 */
package com.raldenor.feature.referral.tree.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CenterFocusStrong
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.UnfoldLess
import androidx.compose.material.icons.filled.UnfoldMore
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.tree.TreeViewState

/**
 * Control panel for tree visualization with zoom controls and actions
 */
@Composable
fun TreeControls(
    viewState: TreeViewState,
    onZoomIn: () -> Unit,
    onZoomOut: () -> Unit,
    onResetView: () -> Unit,
    onExpandAll: () -> Unit,
    onCollapseAll: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The shadow is chained after the caller's modifier, so any size, offset or padding the caller
    // sets is applied before the 16dp rounded shadow is drawn.
    PNRedesignBlock(
        modifier = modifier
            .shadow(elevation = 8.dp, shape = RoundedCornerShape(16.dp))
    ) {
        // Stacks zoom in, the percentage label, zoom out, reset, expand all and collapse all from
        // top to bottom, with 4dp between items.
        Column(
            modifier = Modifier.padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Zoom In
            ControlButton(
                icon = Icons.Default.Add,
                contentDescription = "Zoom In",
                onClick = onZoomIn,
                enabled = viewState.scale < 3f
            )

            // Zoom indicator
            ZoomIndicator(scale = viewState.scale)

            // Zoom Out
            ControlButton(
                icon = Icons.Default.Remove,
                contentDescription = "Zoom Out",
                onClick = onZoomOut,
                enabled = viewState.scale > 0.3f
            )

            // The divider is fixed at 32dp wide so it stays a short rule under the 40dp buttons
            // and does not stretch across the whole panel.
            HorizontalDivider(
                modifier = Modifier
                    .width(32.dp)
                    .padding(vertical = 4.dp),
                color = PNSemanticTheme.colors.borderDefault.copy(alpha = 0.3f)
            )

            // Reset view
            ControlButton(
                icon = Icons.Default.CenterFocusStrong,
                contentDescription = "Reset View",
                onClick = onResetView
            )

            // This second divider separates the reset action from the expand and collapse pair.
            HorizontalDivider(
                modifier = Modifier
                    .width(32.dp)
                    .padding(vertical = 4.dp),
                color = PNSemanticTheme.colors.borderDefault.copy(alpha = 0.3f)
            )

            // Expand all
            ControlButton(
                icon = Icons.Default.UnfoldMore,
                contentDescription = "Expand All",
                onClick = onExpandAll
            )

            // Collapse all
            ControlButton(
                icon = Icons.Default.UnfoldLess,
                contentDescription = "Collapse All",
                onClick = onCollapseAll
            )
        }
    }
}

/**
 * Single control button with haptic feedback
 */
@Composable
private fun ControlButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    isActive: Boolean = false
) {
    // The view and the haptic feedback from composition locals are both passed to
    // HapticUtils.performClick in the click wrapper below.
    val view = LocalView.current
    val hapticFeedback = LocalHapticFeedback.current
    val colors = LocalPNRedesignColors.current
    // Only isActive tints the background, with cyan at 20% alpha, while disabled and normal
    // buttons both end up transparent; changes fade over 200ms.
    val backgroundColor by animateColorAsState(
        targetValue = when {
            isActive -> colors.primaryCyan.copy(alpha = 0.2f)
            !enabled -> Color.Transparent
            else -> Color.Transparent
        },
        animationSpec = tween(200),
        label = "bgColor"
    )
    val iconColor by animateColorAsState(
        targetValue = when {
            // Disabled is checked before active, so a button that is both shows the dimmed 30%
            // alpha text color rather than cyan.
            !enabled -> PNSemanticTheme.colors.textPrimary.copy(alpha = 0.3f)
            isActive -> colors.primaryCyan
            else -> PNSemanticTheme.colors.textPrimary
        },
        animationSpec = tween(200),
        label = "iconColor"
    )

    // The wrapper is remembered with view, hapticFeedback and onClick as keys, so it is rebuilt
    // whenever the caller passes a new onClick instance.
    val onClickWithHaptic = remember(view, hapticFeedback, onClick) {
        {
            // The haptic click runs before onClick, so the feedback still plays even if the
            // callback is slow or throws.
            HapticUtils.performClick(view, hapticFeedback)
            onClick()
        }
    }

    // Clipping comes before background so the animated fill is drawn inside the circle. When
    // enabled is false, IconButton ignores taps, so neither the haptic nor onClick runs.
    IconButton(
        onClick = onClickWithHaptic,
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(backgroundColor),
        enabled = enabled
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(20.dp),
            tint = iconColor
        )
    }
}

/**
 * Zoom percentage indicator
 */
@Composable
private fun ZoomIndicator(scale: Float) {
    // toInt truncates toward zero, so a scale of 1.234 shows "123%" and 0.999 shows "99%", never
    // rounding up.
    val percentage = (scale * 100).toInt()
    Text(
        text = "$percentage%",
        color = PNSemanticTheme.colors.textSecondary,
        style = PNRedesignTypography.hint
    )
}

/**
 * Horizontal control panel
 */
@Composable
fun TreeControlsHorizontal(
    viewState: TreeViewState,
    onZoomIn: () -> Unit,
    onZoomOut: () -> Unit,
    onResetView: () -> Unit,
    onExpandAll: () -> Unit,
    onCollapseAll: () -> Unit,
    onToggleViewMode: () -> Unit,
    isTreeView: Boolean = true,
    modifier: Modifier = Modifier
) {
    val colors = LocalPNRedesignColors.current
    // The shadow rounds only the top corners, so the bar reads as a sheet attached to the bottom
    // edge. fillMaxWidth is applied after the caller's modifier.
    PNRedesignBlock(
        modifier = modifier
            .fillMaxWidth()
            .shadow(elevation = 8.dp, shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
    ) {
        // SpaceBetween pushes the zoom group to the start and the action group to the end, with
        // the divider between them.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Zoom controls
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Zoom out comes first in this row, which is the reverse of the vertical panel, so
                // the track reads from low zoom to high zoom.
                SmallControlButton(
                    icon = Icons.Default.Remove,
                    contentDescription = "Zoom Out",
                    onClick = onZoomOut,
                    enabled = viewState.scale > 0.3f
                )

                // Zoom level bar
                val progress = ((viewState.scale - 0.3f) / 2.7f).let {
                    // The scale range 0.3 to 3.0 maps onto 0 to 1. For example, scale 1.0 gives
                    // 0.7 / 2.7 ≈ 0.26, and scale 3.0 gives 1. NaN must be replaced because
                    // coerceIn passes NaN through and fillMaxWidth rejects fractions outside 0 to
                    // 1. Infinite values also become 0, rather than being clamped to 1 by
                    // coerceIn.
                    if (it.isNaN() || it.isInfinite()) 0f else it.coerceIn(0f, 1f)
                }
                // The grey track is 80dp by 4dp, and the cyan fill inside it grows with the zoom
                // fraction.
                Box(
                    modifier = Modifier
                        .width(80.dp)
                        .height(4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(PNSemanticTheme.colors.surfaceHover)
                ) {
                    // fillMaxWidth(progress) sizes the fill as a fraction of the 80dp track, so
                    // about 0.26 gives a fill of roughly 21dp.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(progress)
                            .clip(RoundedCornerShape(2.dp))
                            .background(colors.primaryCyan)
                    )
                }

                SmallControlButton(
                    icon = Icons.Default.Add,
                    contentDescription = "Zoom In",
                    onClick = onZoomIn,
                    enabled = viewState.scale < 3f
                )

                // The fixed 40dp width keeps the row from shifting as the label grows from "30%"
                // to "300%". The value is truncated the same way ZoomIndicator truncates it.
                Text(
                    text = "${(viewState.scale * 100).toInt()}%",
                    modifier = Modifier.width(40.dp),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint
                )
            }

            // The divider is 24dp tall, close to the height of the 36dp buttons, and dimmed to 30%
            // alpha like the dividers in the vertical panel.
            VerticalDivider(
                modifier = Modifier
                    .height(24.dp),
                color = PNSemanticTheme.colors.borderDefault.copy(alpha = 0.3f)
            )

            // Action buttons
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Reset, expand and collapse use the default enabled = true, so they always accept
                // taps whatever the scale.
                SmallControlButton(
                    icon = Icons.Default.CenterFocusStrong,
                    contentDescription = "Reset View",
                    onClick = onResetView
                )

                SmallControlButton(
                    icon = Icons.Default.UnfoldMore,
                    contentDescription = "Expand All",
                    onClick = onExpandAll
                )

                SmallControlButton(
                    icon = Icons.Default.UnfoldLess,
                    contentDescription = "Collapse All",
                    onClick = onCollapseAll
                )

                // The toggle is always passed isActive = true, so it is always tinted cyan. Its
                // icon and label show the mode it will switch to: the list icon while the tree is
                // shown, and the tree icon otherwise.
                SmallControlButton(
                    icon = if (isTreeView) Icons.AutoMirrored.Filled.ViewList else Icons.Default.AccountTree,
                    contentDescription = if (isTreeView) "Switch to List" else "Switch to Tree",
                    onClick = onToggleViewMode,
                    isActive = true
                )
            }
        }
    }
}

/**
 * Small control button for horizontal layout
 */
@Composable
private fun SmallControlButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    isActive: Boolean = false
) {
    val view = LocalView.current
    val hapticFeedback = LocalHapticFeedback.current
    val colors = LocalPNRedesignColors.current
    // The active background here uses 15% alpha, while the vertical panel's button uses 20%. There
    // is no separate disabled branch, so disabled buttons stay transparent.
    val backgroundColor by animateColorAsState(
        targetValue = when {
            isActive -> colors.primaryCyan.copy(alpha = 0.15f)
            else -> Color.Transparent
        },
        animationSpec = tween(200),
        label = "bgColor"
    )
    val iconColor by animateColorAsState(
        targetValue = when {
            // As in ControlButton, the disabled check wins over active in choosing the icon tint.
            !enabled -> PNSemanticTheme.colors.textPrimary.copy(alpha = 0.3f)
            isActive -> colors.primaryCyan
            else -> PNSemanticTheme.colors.textPrimary
        },
        animationSpec = tween(200),
        label = "iconColor"
    )

    // This uses the same keyed remember as ControlButton: the haptic click fires first, then
    // onClick.
    val onClickWithHaptic = remember(view, hapticFeedback, onClick) {
        {
            HapticUtils.performClick(view, hapticFeedback)
            onClick()
        }
    }

    // The 36dp button is clipped to 8dp rounded corners, not a circle, and holds an 18dp icon.
    IconButton(
        onClick = onClickWithHaptic,
        modifier = Modifier
            .size(36.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor),
        enabled = enabled
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(18.dp),
            tint = iconColor
        )
    }
}

/**
 * Floating action button for resetting view
 */
@Composable
fun TreeResetFab(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val view = LocalView.current
    val hapticFeedback = LocalHapticFeedback.current
    val colors = LocalPNRedesignColors.current
    // The floating button has no enabled flag, so every tap plays the haptic and then calls
    // onClick.
    val onClickWithHaptic = remember(view, hapticFeedback, onClick) {
        {
            HapticUtils.performClick(view, hapticFeedback)
            onClick()
        }
    }

    // Elevation rises from 4dp at rest to 8dp while pressed. The content color is cyan, so the
    // icon below needs no explicit tint.
    FloatingActionButton(
        onClick = onClickWithHaptic,
        modifier = modifier,
        shape = CircleShape,
        containerColor = PNSemanticTheme.colors.surface,
        contentColor = colors.primaryCyan,
        elevation = FloatingActionButtonDefaults.elevation(
            defaultElevation = 4.dp,
            pressedElevation = 8.dp
        )
    ) {
        Icon(
            imageVector = Icons.Default.CenterFocusStrong,
            contentDescription = "Reset View"
        )
    }
}

/**
 * Tree search bar
 */
@Composable
fun TreeSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onClear: () -> Unit,
    resultCount: Int,
    modifier: Modifier = Modifier
) {
    val view = LocalView.current
    val hapticFeedback = LocalHapticFeedback.current
    val colors = LocalPNRedesignColors.current
    // Both the Search IME action and Done call onSearch. Each keystroke goes straight to
    // onQueryChange, so what the field shows depends entirely on the query the caller passes back
    // in.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp),
        placeholder = {
            Text(
                text = "Search by name or ID...",
                color = PNSemanticTheme.colors.textSecondary
            )
        },
        leadingIcon = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = "Search",
                tint = colors.primaryCyan
            )
        },
        trailingIcon = {
            if (query.isNotEmpty()) {
                // The trailing row exists only while the query is non-empty, so an empty field
                // shows neither the count nor the clear button.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // A zero or negative resultCount shows no count label at all, rather than "0
                    // found".
                    if (resultCount > 0) {
                        Text(
                            text = "$resultCount found",
                            color = colors.primaryCyan,
                            style = PNRedesignTypography.hint
                        )
                    }
                    // This remember sits inside the conditional trailing content, so its lambda is
                    // discarded when the query becomes empty and rebuilt when text reappears.
                    val onClearWithHaptic = remember(view, hapticFeedback, onClear) {
                        {
                            HapticUtils.performClick(view, hapticFeedback)
                            // onClear is called after the haptic click. Emptying the field is left
                            // to the caller, because the field only shows the query it is given.
                            onClear()
                        }
                    }
                    IconButton(
                        onClick = onClearWithHaptic
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Clear"
                        )
                    }
                }
            }
        },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(
            onSearch = { onSearch() },
            onDone = { onSearch() }
        ),
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = colors.primaryCyan,
            unfocusedBorderColor = PNSemanticTheme.colors.borderDefault.copy(alpha = 0.5f)
        )
    )
}
