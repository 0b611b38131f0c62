/*
 * Renders a referral card with a code, a shortened link, a QR image of the link, two copy buttons
 * and a grid of share targets, or a retry prompt when there is no data or an error.
 * ReferralCodeSection chooses one of three states from its inputs. Empty data or an error shows
 * EmptyCodeState. Loading swaps each data widget for a shimmer box and disables every button.
 * Loaded data feeds CodeDisplayBox, LinkDisplayBox and ThemedQRCode. No state is held here: every
 * action goes to a caller callback, so what is copied or shared is decided outside.
 */
package com.raldenor.feature.referral.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.modifier.shimmerPlaceholder
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.SharePlatform

/**
 * The opt-in is needed for FlowRow in the share grid. `hasError` wins over `isLoading`: an error
 * shows the retry prompt even while loading is still true. `onRetry` defaults to a no-op, so an
 * error screen without a handler shows a button that only triggers haptics.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ReferralCodeSection(
    code: String,
    link: String,
    onCopyCode: () -> Unit,
    onCopyLink: () -> Unit,
    onShare: (SharePlatform) -> Unit,
    isLoading: Boolean,
    hasError: Boolean = false,
    onRetry: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The view and haptic handle are read once and shared by the retry and copy-button lambdas
    // below. Each lambda calls HapticUtils.performClick before it forwards to the caller's
    // callback.
    val view = LocalView.current
    val hapticFeedback = LocalHapticFeedback.current
    val semantic = PNSemanticTheme.colors
    val strokes = LocalPNRedesignStrokes.current

    // Check if data is empty (loaded but no code)
    val isDataEmpty = code.isBlank() && link.isBlank() && !isLoading

    PNRedesignBlock(
        modifier = modifier,
        strokeBrush = strokes.accent,
    ) {
        // Example: code="" and link="" with isLoading=true gives isDataEmpty=false, so shimmers
        // show. The same blanks with isLoading=false give the empty state. A blank code with a
        // non-blank link is not treated as empty, so the normal layout renders with a blank code
        // box.
        if (isDataEmpty || hasError) {
            // Empty state - prompt user to generate
            EmptyCodeState(
                onRetry = {
                    HapticUtils.performClick(view, hapticFeedback)
                    onRetry()
                },
            )
        } else {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Referral Code Section
                if (isLoading) {
                    // This 56dp shimmer stands in for CodeDisplayBox while loading. The rounded
                    // clip matches the 12dp corners of the real box.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .shimmerPlaceholder(),
                    )
                } else {
                    // onCopyCode is passed unwrapped; CodeDisplayBox adds its own haptics on both
                    // of its tap targets.
                    CodeDisplayBox(
                        code = code,
                        onCopy = onCopyCode,
                    )
                }

                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

                // Labels and spacers stay visible during loading. Only the code, link and QR
                // widgets are swapped for placeholders, so the card keeps its overall structure.
                Text(
                    text = stringResource(R.string.referral_your_link),
                    modifier = Modifier.fillMaxWidth(),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )

                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))

                // Referral Link Section
                if (isLoading) {
                    // This 48dp placeholder takes the place of LinkDisplayBox.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .shimmerPlaceholder(),
                    )
                } else {
                    LinkDisplayBox(
                        link = link,
                        onCopy = onCopyLink,
                    )
                }

                Spacer(modifier = Modifier.height(20.dp))

                // QR Code Section
                if (isLoading) {
                    // This placeholder uses the same 120dp size passed to ThemedQRCode below, so
                    // the square keeps its footprint when loading ends.
                    Box(
                        modifier = Modifier
                            .size(120.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .shimmerPlaceholder(),
                    )
                } else {
                    // The QR code receives the full link, scheme included, not the shortened text
                    // that LinkDisplayBox shows.
                    ThemedQRCode(
                        link = link,
                        size = 120.dp,
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))

                Text(
                    text = stringResource(R.string.referral_scan_to_join),
                    style = PNRedesignTypography.infoNote,
                    color = PNSemanticTheme.colors.textPrimary,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.Medium,
                )

                Spacer(modifier = Modifier.height(20.dp))

                // Copy Buttons - Vertical (Stacked)
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Both copy buttons are disabled while loading, so the callbacks never fire
                    // with placeholder data. These buttons call the same onCopyCode and onCopyLink
                    // as the display boxes above.
                    PNRedesignButton(
                        text = stringResource(R.string.referral_copy_code),
                        onClick = {
                            HapticUtils.performClick(view, hapticFeedback)
                            onCopyCode()
                        },
                        enabled = !isLoading,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    PNRedesignButton(
                        text = stringResource(R.string.referral_copy_link),
                        onClick = {
                            HapticUtils.performClick(view, hapticFeedback)
                            onCopyLink()
                        },
                        enabled = !isLoading,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }

                Spacer(modifier = Modifier.height(20.dp))

                // Share Via
                Text(
                    text = stringResource(R.string.referral_share_via),
                    modifier = Modifier.fillMaxWidth(),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )

                Spacer(modifier = Modifier.height(12.dp))

                // Share buttons with text labels
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    maxItemsInEachRow = 3,
                ) {
                    // FlowRow caps each row at three items, so these six buttons form two rows of
                    // three when the width allows and wrap sooner on narrow screens. The share
                    // lambdas do not call HapticUtils themselves. ShareButton passes its onClick
                    // and enabled flag to hapticClickable.
                    ShareButton(
                        platform = SharePlatform.TELEGRAM,
                        color = semantic.accent,
                        onClick = { onShare(SharePlatform.TELEGRAM) },
                        enabled = !isLoading,
                    )
                    ShareButton(
                        platform = SharePlatform.WHATSAPP,
                        color = semantic.success,
                        onClick = { onShare(SharePlatform.WHATSAPP) },
                        enabled = !isLoading,
                    )
                    // This is a fixed ARGB literal rather than a semantic theme token, so it does
                    // not follow theme changes as the other share colors do.
                    ShareButton(
                        platform = SharePlatform.INSTAGRAM,
                        color = Color(0xFFE1306C),
                        onClick = { onShare(SharePlatform.INSTAGRAM) },
                        enabled = !isLoading,
                    )
                    ShareButton(
                        platform = SharePlatform.TWITTER,
                        color = semantic.accentHover,
                        onClick = { onShare(SharePlatform.TWITTER) },
                        enabled = !isLoading,
                    )
                    ShareButton(
                        platform = SharePlatform.SHARE_SHEET,
                        color = semantic.accent,
                        onClick = { onShare(SharePlatform.SHARE_SHEET) },
                        enabled = !isLoading,
                    )
                    // COPY_LINK goes through onShare, not onCopyLink. The caller receives
                    // SharePlatform.COPY_LINK and decides what to do, separately from the Copy
                    // link button above.
                    ShareButton(
                        platform = SharePlatform.COPY_LINK,
                        color = semantic.textSecondary,
                        onClick = { onShare(SharePlatform.COPY_LINK) },
                        enabled = !isLoading,
                    )
                }
            }
        }
    }
}

/**
 * This prompt serves both the empty-data and error cases with the same text. The caller has
 * already wrapped `onRetry` with haptic feedback, so it is wired straight to the button.
 */
@Composable
private fun EmptyCodeState(
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val semantic = PNSemanticTheme.colors

    // Horizontal padding is zero, so the content uses the block's full inner width. Vertical
    // gapLarge separates the prompt from the block edges.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = 0.dp,
                vertical = PNRedesignSpacing.gapLarge,
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Code icon
        Icon(
            imageVector = Icons.Default.Link,
            contentDescription = "Code",
            modifier = Modifier.size(56.dp),
            tint = semantic.accent.copy(alpha = 0.7f),
        )

        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

        // No code text
        Text(
            text = stringResource(R.string.referral_code_unavailable),
            style = PNRedesignTypography.blockName,
            color = PNSemanticTheme.colors.textSecondary,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))

        // Hint text
        Text(
            text = stringResource(R.string.referral_code_retry_hint),
            style = PNRedesignTypography.infoNote,
            color = PNSemanticTheme.colors.textSecondary.copy(alpha = 0.7f),
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = PNRedesignSpacing.gapSmall),
        )

        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapMedium))

        // Retry button
        PNRedesignButton(
            text = stringResource(R.string.referral_generate_code),
            onClick = onRetry,
        )
    }
}

/**
 * The box offers two tap targets for the same action. The whole box uses hapticClickable, and the
 * IconButton calls HapticUtils.performClick itself. Both invoke onCopy.
 */
@Composable
private fun CodeDisplayBox(
    code: String,
    onCopy: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val view = LocalView.current
    val hapticFeedback = LocalHapticFeedback.current
    val semantic = PNSemanticTheme.colors
    // Modifier order matters here. Clip comes before background, so the translucent fill is cut to
    // the 12dp corners. hapticClickable comes before padding, so taps inside the padded margin
    // still count as a copy.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(1.5.dp, semantic.borderDefault, RoundedCornerShape(12.dp))
            .background(PNSemanticTheme.colors.surfaceHover.copy(alpha = 0.3f))
            .hapticClickable(onClick = onCopy)
            .padding(PNRedesignSpacing.gapSmall),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the code all width left after the 32dp copy button. No maxLines is
            // set, so a long code wraps instead of being cut. The mono font with letterSpacing
            // reset to Unspecified replaces the spacing from the number style.
            Text(
                text = code,
                style = PNRedesignTypography.number.copy(
                    fontWeight = FontWeight.Bold,
                    fontFamily = PNFonts.mono,
                    letterSpacing = TextUnit.Unspecified,
                ),
                color = semantic.accent,
                modifier = Modifier.weight(1f),
            )
            
            IconButton(
                onClick = {
                    HapticUtils.performClick(view, hapticFeedback)
                    onCopy()
                },
                modifier = Modifier.size(32.dp),
            ) {
                Icon(
                    imageVector = Icons.Default.ContentCopy,
                    contentDescription = "Copy code",
                    tint = semantic.accent,
                )
            }
        }
    }
}

/**
 * The layout matches CodeDisplayBox: a rounded, bordered, translucent box that is clickable as a
 * whole, plus a separate copy IconButton. A leading link icon is added, and the text is kept to
 * one line.
 */
@Composable
private fun LinkDisplayBox(
    link: String,
    onCopy: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val view = LocalView.current
    val hapticFeedback = LocalHapticFeedback.current
    val semantic = PNSemanticTheme.colors
    val displayLink = link.removePrefix("https://").removePrefix("http://")
    
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(1.5.dp, semantic.borderDefault, RoundedCornerShape(12.dp))
            .background(PNSemanticTheme.colors.surfaceHover.copy(alpha = 0.3f))
            .hapticClickable(onClick = onCopy)
            .padding(PNRedesignSpacing.gapSmall),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Default.Link,
                contentDescription = "Code",
                modifier = Modifier.size(24.dp),
                tint = semantic.accent,
            )
            Spacer(modifier = Modifier.width(12.dp))
            // Fixed widths in the row add up to 76dp: the 24dp icon, 12dp and 8dp spacers, and the
            // 32dp button. weight(1f) gives the text the remaining width, and an overlong link is
            // ellipsized at the end on a single line.
            Text(
                text = displayLink,
                style = PNRedesignTypography.blockName.copy(fontFamily = PNFonts.mono, fontWeight = FontWeight.Medium),
                color = semantic.accent,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )

            Spacer(modifier = Modifier.width(8.dp))

            IconButton(
                onClick = {
                    HapticUtils.performClick(view, hapticFeedback)
                    onCopy()
                },
                modifier = Modifier.size(32.dp),
            ) {
                Icon(
                    imageVector = Icons.Default.ContentCopy,
                    contentDescription = "Copy link",
                    tint = semantic.accent,
                )
            }
        }
    }
}

/**
 * ShareButton is internal, so other screens in this module can reuse the badge-plus-caption
 * button. `enabled` controls both clickability and the dimmed colors.
 */
@Composable
internal fun ShareButton(
    platform: SharePlatform,
    color: Color,
    onClick: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // Messenger platforms show a short text badge, the others an icon
    val (label, icon) = when (platform) {
        // Because this `when` is an expression over SharePlatform, it must cover every value. A
        // new platform therefore needs a branch here and in the caption `when` below. The four
        // messenger entries return a null icon, which selects the text badge.
        SharePlatform.TELEGRAM -> "TG" to null
        SharePlatform.WHATSAPP -> "WA" to null
        SharePlatform.INSTAGRAM -> "IG" to null
        SharePlatform.TWITTER -> "X" to null
        SharePlatform.SHARE_SHEET -> stringResource(R.string.referral_share_more) to Icons.Default.Share
        SharePlatform.COPY_LINK -> stringResource(R.string.referral_share_link) to Icons.Default.Link
    }

    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .hapticClickable(enabled = enabled, onClick = onClick)
            .padding(PNRedesignSpacing.gapXSmall),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The circle background uses the platform color at 0.15 alpha when enabled and 0.05 when
        // disabled. Together with the 0.5-alpha tint below, this is the only visual sign that a
        // button is disabled.
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(color.copy(alpha = if (enabled) 0.15f else 0.05f)),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is non-null only for SHARE_SHEET and COPY_LINK. For those two, `label` is
            // resolved but appears only through the caption, whose branch reads the same string
            // resource.
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = "Code",
                    modifier = Modifier.size(24.dp),
                    tint = if (enabled) color else color.copy(alpha = 0.5f),
                )
            } else {
                Text(
                    text = label,
                    style = PNRedesignTypography.hint.copy(fontWeight = FontWeight.Bold),
                    color = if (enabled) color else color.copy(alpha = 0.5f),
                )
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        // The caption comes from a second exhaustive `when` that resolves a localized name for
        // every platform. The caption uses the fixed secondary text color regardless of `enabled`,
        // unlike the badge above.
        Text(
            text = when (platform) {
                SharePlatform.TELEGRAM -> stringResource(R.string.referral_share_telegram)
                SharePlatform.WHATSAPP -> stringResource(R.string.referral_share_whatsapp)
                SharePlatform.INSTAGRAM -> stringResource(R.string.referral_share_instagram)
                SharePlatform.TWITTER -> stringResource(R.string.referral_share_twitter)
                SharePlatform.SHARE_SHEET -> stringResource(R.string.referral_share_more)
                SharePlatform.COPY_LINK -> stringResource(R.string.referral_share_link)
            },
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
        )
    }
}
