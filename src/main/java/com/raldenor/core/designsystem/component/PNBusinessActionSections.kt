/*
 * Renders a titled card of business action buttons laid out in a three-column grid. The public
 * entry point forwards to a private card, which draws nothing for an empty list. Otherwise the
 * card builds its own surface in dark theme and uses PNRedesignBlock in light theme, with the
 * title above the grid in both cases. The grid splits the items into rows, and each button keeps
 * its own press state through a remembered interaction source. That press state drives the scale
 * and elevation animations and a haptic tick, and a deprecated overload merges its two lists into
 * the single grid.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.animation.PNScaleAnimation
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.LocalHapticEnabled
import com.raldenor.core.designsystem.modifier.gradientBorder
import com.raldenor.core.designsystem.modifier.innerShadow
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignShadowColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignElevation
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import kotlin.Deprecated
import kotlin.ReplaceWith

/**
 * Items are drawn in list order, filling each row left to right, so callers control placement only
 * by how they order the list.
 */
@Composable
fun PNBusinessActionSections(
    title: String,
    items: List<PNBusinessActionItem>,
    modifier: Modifier = Modifier
) {
    PNBusinessActionCard(title = title, items = items, modifier = modifier)
}

/**
 * Concatenation keeps quick actions ahead of customer services, so two quick actions and four
 * services give the rows [q1, q2, s1] and [s2, s3, s4], shown under the quick-actions title.
 */
@Deprecated(
    "Use PNBusinessActionSections(title, items) — two-section layout is replaced by a single grid",
    ReplaceWith(
        "PNBusinessActionSections(title = quickActionsTitle, items = quickActions + customerServices, modifier = modifier)"
    )
)
@Composable
fun PNBusinessActionSections(
    quickActionsTitle: String,
    customerServicesTitle: String,
    quickActions: List<PNBusinessActionItem>,
    customerServices: List<PNBusinessActionItem>,
    modifier: Modifier = Modifier
) {
    PNBusinessActionSections(
        title = quickActionsTitle,
        items = quickActions + customerServices,
        modifier = modifier
    )
}

@Composable
private fun PNBusinessActionCard(
    title: String,
    items: List<PNBusinessActionItem>,
    modifier: Modifier = Modifier
) {
    // Returning early means an empty list emits nothing at all, not even the title, so the
    // caller's modifier and any padding it carries take no space.
    if (items.isEmpty()) return
    val c = LocalPNRedesignColors.current
    val s = LocalPNRedesignStrokes.current
    val sem = PNSemanticTheme.colors
    val isDark = isSystemInDarkTheme()

    // isSystemInDarkTheme follows the device setting, so this choice and the one in each button
    // stay in step as long as both read it the same way.
    if (isDark) {
        val shape = RoundedCornerShape(PNRedesignRadius.block)
        // Shadow comes before clip so the shadow is drawn outside the rounded bounds instead of
        // being cut off, and background and border come after clip so they follow the same
        // corners.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 2.dp,
                    shape = shape,
                    ambientColor = Color.Black.copy(alpha = 0.4f),
                    spotColor = Color.Black.copy(alpha = 0.4f)
                )
                .clip(shape)
                .background(sem.surface)
                .border(1.dp, sem.accent.copy(alpha = 0.15f), shape)
                .padding(
                    horizontal = PNRedesignSpacing.blockPaddingSides,
                    vertical = PNRedesignSpacing.blockPaddingVertical
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = title, color = sem.textPrimary, style = PNRedesignTypography.blockName)
            Spacer(Modifier.height(12.dp))
            PNBusinessActionsGrid(items = items)
        }
    } else {
        // The light branch hands the container to PNRedesignBlock with the accent stroke brush,
        // while the title, spacer and grid repeat the dark branch, so a change to the content must
        // be made in both places.
        PNRedesignBlock(
            modifier = modifier.fillMaxWidth(),
            strokeBrush = s.accent
        ) {
            Text(text = title, color = PNSemanticTheme.colors.textPrimary, style = PNRedesignTypography.blockName)
            Spacer(Modifier.height(12.dp))
            PNBusinessActionsGrid(items = items)
        }
    }
}

@Composable
private fun PNBusinessActionsGrid(items: List<PNBusinessActionItem>) {
    // The column count sets both the chunk size and the number of weighted slots per row, so
    // changing it here adjusts the whole layout consistently.
    val columns = 3
    val gap = 12.dp
    val rowGap = 10.dp
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(rowGap),
        horizontalAlignment = Alignment.Start
    ) {
        // chunked splits seven items into rows of 3, 3 and 1, and the final chunk is the only one
        // that can be short.
        items.chunked(columns).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment = Alignment.Top
            ) {
                // Each button gets weight 1f, so three buttons share the row width equally after
                // the two 12dp gaps are taken out.
                rowItems.forEach { item ->
                    PNBusinessActionButton(
                        icon = item.icon,
                        label = item.label,
                        onClick = item.onClick,
                        modifier = Modifier.weight(1f)
                    )
                }
                // Pad a short last row so the buttons keep equal widths
                repeat(columns - rowItems.size) {
                    // A last row with one item repeats twice, so that item takes a third of the
                    // width instead of stretching across the row.
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun PNBusinessActionButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val c = LocalPNRedesignColors.current
    val s = LocalPNRedesignStrokes.current
    val shadow = LocalPNRedesignShadowColors.current
    val view = LocalView.current
    val context = LocalHapticFeedback.current
    val hapticEnabled = LocalHapticEnabled.current
    // The remembered source lives across recompositions and is shared with clickable below, so
    // presses reported by clickable are what drive isPressed.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // The icon scale applies inside the already scaled card, so when pressed the 48dp circle
    // renders at about 48 × 0.96 × 0.92 ≈ 42.4dp.
    val cardScale by animateFloatAsState(
        targetValue = if (isPressed) 0.96f else 1f,
        animationSpec = PNScaleAnimation.animSpec,
        label = "businessActionCardScale"
    )
    val iconScale by animateFloatAsState(
        targetValue = if (isPressed) 0.92f else 1f,
        animationSpec = PNScaleAnimation.animSpec,
        label = "businessActionIconScale"
    )

    // Only the light-theme shadow reads this animated value, while the dark branch uses its own
    // fixed elevations.
    val cardElevation by animateDpAsState(
        targetValue = if (isPressed) 8.dp else PNRedesignElevation.medium,
        animationSpec = tween(durationMillis = 100),
        label = "businessActionElevation"
    )
    val shape = RoundedCornerShape(PNRedesignRadius.block)

    // Keying on both values relaunches the effect on each change, so the tick fires on press down,
    // and a full tap also triggers the separate click haptic in onClick.
    LaunchedEffect(isPressed, hapticEnabled) {
        if (isPressed && hapticEnabled) HapticUtils.performTick(view)
    }

    val isDark = isSystemInDarkTheme()

    // The 2dp padding sits outside scale, so the outer margin stays fixed while the card shrinks.
    // Clickable is last in the chain, and with indication null the default ripple is off, leaving
    // the scale and shadow animations as the only press feedback.
    Box(
        modifier = modifier
            .padding(2.dp)
            .defaultMinSize(minHeight = 116.dp)
            .scale(cardScale)
            .then(
                if (isDark) {
                    // In dark theme the elevation jumps between 2dp and 4dp without animation,
                    // unlike the tweened light-theme value.
                    val darkElevation = if (isPressed) 4.dp else 2.dp
                    Modifier
                        .shadow(
                            elevation = darkElevation,
                            shape = shape,
                            ambientColor = Color.Black.copy(alpha = 0.35f),
                            spotColor = Color.Black.copy(alpha = 0.35f)
                        )
                        .clip(shape)
                        .border(1.dp, PNSemanticTheme.colors.accent.copy(alpha = 0.2f), shape)
                } else {
                    // The light branch stacks shadow, clip, gradient border and inner shadow in
                    // that order, with the inner shadow offset upward by 3dp.
                    Modifier
                        .shadow(
                            elevation = cardElevation,
                            shape = shape,
                            ambientColor = shadow.buttonDrop.copy(alpha = shadow.shadowAlpha),
                            spotColor = shadow.buttonDrop.copy(alpha = shadow.shadowAlpha)
                        )
                        .clip(shape)
                        .gradientBorder(width = s.width, brush = s.accent, shape = shape)
                        .innerShadow(
                            shape = shape,
                            color = shadow.buttonInner.copy(alpha = 0.56f),
                            blur = 4.dp,
                            offsetY = (-3).dp
                        )
                }
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onClick = {
                    if (hapticEnabled) HapticUtils.performClick(view, context)
                    onClick()
                }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // The fill is a separate matchParentSize box placed before the column, so it covers the
        // full card, including space added by the 116dp minimum height, and sits under the icon
        // and label.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    if (isDark) Color.White.copy(alpha = 0.06f)
                    else c.blockFill.copy(alpha = c.blockFillAlpha)
                )
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = PNRedesignSpacing.gapXSmall, vertical = PNRedesignSpacing.gapSmall),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 48dp circle centers a 24dp icon, leaving a 12dp margin on every side at rest.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .scale(iconScale)
                    .clip(CircleShape)
                    .background(PNSemanticTheme.colors.accent.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = label,
                    modifier = Modifier.size(24.dp),
                    tint = PNSemanticTheme.colors.accent
                )
            }
            // Labels longer than two lines end with an ellipsis, which together with the minimum
            // height keeps button heights within a row close to each other.
            Text(
                text = label,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = PNRedesignTypography.label
            )
        }
    }
}
