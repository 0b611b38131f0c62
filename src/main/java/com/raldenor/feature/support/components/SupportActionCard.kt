/*
 * Draws tappable support cards in Compose: a full card with a circular icon, title, subtitle and
 * trailing arrow, and a compact single-line row. In the full card, one remembered interaction
 * source feeds both the click handler and a pressed-state flag. That flag, together with the
 * highlight flag, picks the target alpha for an animated icon background. The card wraps the icon
 * in a badge only when the count is positive, and both branches share the private IconBox.
 * Previews render each variant inside RaldeNorTheme, in light and dark, so the theme values the
 * cards read come from that theme.
 */
package com.raldenor.feature.support.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Help
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignBadge
import com.raldenor.core.designsystem.component.redesign.PNRedesignBadgedBox
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.RaldeNorTheme

/**
 * Action card for support items.
 *
 * Features:
 * - Circular icon background with semi-transparent accent color
 * - Title and subtitle text
 * - Optional notification badge via [badgeCount]
 * - Press animation with enhanced background opacity
 *
 * @param icon Leading icon displayed in a circular background
 * @param title Bold primary text
 * @param subtitle Secondary descriptive text
 * @param onClick Action triggered on tap
 * @param modifier Modifier for the root card
 * @param badgeCount Optional badge count displayed at top-right of the icon
 * @param isHighlighted Whether to show an enhanced accent border
 */
@Composable
fun SupportActionCard(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    badgeCount: Int? = null,
    isHighlighted: Boolean = false,
) {
    val semantic = PNSemanticTheme.colors
    val strokes = LocalPNRedesignStrokes.current
    // Remembered so the same instance survives recomposition; it must be the one passed to
    // clickable below, otherwise collectIsPressedAsState would never see the press.
    val interactionSource = remember { MutableInteractionSource() }
    // Delegated state that is true only while a press is in progress, so the card recomposes on
    // press and release.
    val isPressed by interactionSource.collectIsPressedAsState()

    // Circular icon background with semi-transparent accent, enhanced on press or when highlighted
    val iconBackgroundColor by animateColorAsState(
        targetValue = if (isPressed || isHighlighted) {
            // Pressed or highlighted doubles the accent alpha from 0.15 to 0.30, animated over 200
            // ms. When isHighlighted is already true, pressing keeps the same 0.30 target, so the
            // icon background gives no extra press feedback.
            semantic.accent.copy(alpha = 0.30f)
        } else {
            semantic.accent.copy(alpha = 0.15f)
        },
        animationSpec = tween(durationMillis = 200),
        label = "iconBackground",
    )

    // The clickable uses indication = null, so there is no ripple and the icon background
    // animation is the only press feedback. A highlighted card also swaps the basic stroke brush
    // for the accent one.
    PNRedesignBlock(
        modifier = modifier
            .clickable(interactionSource = interactionSource, indication = null) { onClick() },
        strokeBrush = if (isHighlighted) strokes.accent else strokes.basic,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Icon with optional badge
            if (badgeCount != null && badgeCount > 0) {
                // Reached only for a positive count; null, 0 and negative values fall to the else
                // branch. For example, badgeCount = 3 shows a badge, while badgeCount = 0 renders
                // the bare IconBox.
                PNRedesignBadgedBox(
                    badge = { PNRedesignBadge(count = badgeCount) },
                ) {
                    IconBox(
                        icon = icon,
                        backgroundColor = iconBackgroundColor,
                    )
                }
            } else {
                IconBox(
                    icon = icon,
                    backgroundColor = iconBackgroundColor,
                )
            }

            // After this 16 dp gap comes a column weighted 1f, which takes whatever width is left
            // after the 48 dp icon, this gap and the 24 dp arrow. Long text therefore wraps to two
            // lines and then ellipsizes instead of pushing the arrow off the card.
            Spacer(modifier = Modifier.width(16.dp))

            // Title + Subtitle
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    style = PNRedesignTypography.blockName,
                    color = PNSemanticTheme.colors.textPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The title and subtitle each cap at two lines, so the card is at most four text
                // lines tall plus this 2 dp gap.
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = subtitle,
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // The auto-mirrored arrow flips to point left in right-to-left layouts.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = "Action",
                modifier = Modifier.size(24.dp),
                tint = PNSemanticTheme.colors.textSecondary,
            )
        }
    }
}

/**
 * Draws a fixed 48 dp circle. The shadow comes before clip so it is drawn outside the clipped
 * area, and the background comes after clip so it fills only the circle. The iconTint default is
 * read from the theme each time this composes.
 */
@Composable
private fun IconBox(
    icon: ImageVector,
    backgroundColor: Color,
    modifier: Modifier = Modifier,
    iconTint: Color = PNSemanticTheme.colors.textPrimary,
) {
    Box(
        modifier = modifier
            .size(48.dp)
            .shadow(elevation = 4.dp, shape = CircleShape)
            .clip(CircleShape)
            .background(backgroundColor),
        contentAlignment = Alignment.Center,
    ) {
        // A 24 dp icon centered in the 48 dp box leaves a 12 dp ring of background on every side.
        Icon(
            imageVector = icon,
            contentDescription = "Action",
            modifier = Modifier.size(24.dp),
            tint = iconTint,
        )
    }
}

/**
 * Compact variant of [SupportActionCard] — a single-line row without subtitle, badge or icon background.
 *
 * @param icon Leading icon tinted with the primary cyan color
 * @param title Primary action label
 * @param onClick Action triggered on tap
 * @param modifier Modifier for the root card
 */
@Composable
fun CompactSupportActionCard(
    icon: ImageVector,
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters here: clip comes before background and clickable, so both the fill
    // and the default ripple stay inside the 8 dp rounded corners. Padding comes after clickable,
    // so the padded 16 dp margin is tappable too. Unlike the full card, this row keeps the default
    // click indication.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(LocalPNRedesignColors.current.blockFill.copy(alpha = 0.5f))
            .clickable { onClick() }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tint comes from LocalPNRedesignColors.primaryCyan rather than the semantic palette
        // the text uses.
        Icon(
            imageVector = icon,
            contentDescription = "Action",
            tint = LocalPNRedesignColors.current.primaryCyan,
            modifier = Modifier.size(20.dp),
        )
        Spacer(modifier = Modifier.width(12.dp))
        // Weighted 1f with a single line, so a long title ellipsizes and the trailing arrow keeps
        // its place at the row's end.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = PNRedesignTypography.infoNote,
            color = PNSemanticTheme.colors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = "Action",
            tint = PNSemanticTheme.colors.textSecondary,
            modifier = Modifier.size(20.dp),
        )
    }
}

// region Previews

@Preview(name = "SupportActionCard — Light")
@Composable
private fun SupportActionCardPreview() {
    // Shows the default state: no badge, not highlighted, basic stroke and a 0.15 alpha icon
    // background.
    RaldeNorTheme {
        SupportActionCard(
            icon = Icons.Default.Help,
            title = "Help Center",
            subtitle = "Find answers and tutorials",
            onClick = {},
        )
    }
}

@Preview(name = "SupportActionCard with badge — Light")
@Composable
private fun SupportActionCardWithBadgePreview() {
    RaldeNorTheme {
        // A count of 3 takes the PNRedesignBadgedBox branch.
        SupportActionCard(
            icon = Icons.Default.Email,
            title = "Contact Support",
            subtitle = "Get in touch with our team",
            onClick = {},
            badgeCount = 3,
        )
    }
}

@Preview(name = "SupportActionCard highlighted — Light")
@Composable
private fun SupportActionCardHighlightedPreview() {
    RaldeNorTheme {
        // Exercises the accent stroke and the 0.30 alpha icon background without any press.
        SupportActionCard(
            icon = Icons.Default.Forum,
            title = "Community",
            subtitle = "Connect with other users",
            onClick = {},
            isHighlighted = true,
        )
    }
}

@Preview(name = "SupportActionCard — Dark")
@Composable
private fun SupportActionCardDarkPreview() {
    // The same content as the first preview, rendered with darkTheme = true to check the theme's
    // dark colors.
    RaldeNorTheme(darkTheme = true) {
        SupportActionCard(
            icon = Icons.Default.Help,
            title = "Help Center",
            subtitle = "Find answers and tutorials",
            onClick = {},
        )
    }
}

@Preview(name = "CompactSupportActionCard — Light")
@Composable
private fun CompactSupportActionCardPreview() {
    RaldeNorTheme {
        // Shows the compact row, which takes no subtitle, badge or highlight parameters.
        CompactSupportActionCard(
            icon = Icons.Default.Help,
            title = "Help Center",
            onClick = {},
        )
    }
}

// endregion
