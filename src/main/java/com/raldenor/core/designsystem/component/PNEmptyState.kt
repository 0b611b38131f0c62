/*
 * Renders a centered placeholder column for a section with no data: an illustration, a title, and
 * optionally a subtitle and a call-to-action button. The illustration is a Lottie animation when a
 * resource id is given, otherwise an icon. The subtitle and button are added only when their
 * inputs are present, each with its own spacer so the gap disappears along with the element.
 * Colors come from the semantic theme, while spacing and text styles come from the redesign
 * tokens.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.animation.PNLottieAnimation
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Empty state — used when a section has no data.
 *
 * @param title Empty state title
 * @param lottieResId Optional Lottie animation resource
 * @param icon Fallback icon if no Lottie resource is given
 * @param subtitle Optional secondary text
 * @param ctaText Optional CTA button text
 * @param onCtaClick CTA button action
 */
@Composable
fun PNEmptyState(
    title: String,
    modifier: Modifier = Modifier,
    lottieResId: Int? = null,
    icon: ImageVector? = null,
    subtitle: String? = null,
    ctaText: String? = null,
    onCtaClick: (() -> Unit)? = null,
) {
    // Read once so the icon tint, title and subtitle all draw from the same semantic palette.
    val colors = PNSemanticTheme.colors

    // The caller's modifier is applied first; the component then always takes full width and adds
    // 24dp side and 48dp vertical padding on top of it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Illustration
        if (lottieResId != null) {
            // A Lottie resource takes priority, so the icon parameter is ignored here even when it
            // is non-null.
            PNLottieAnimation(
                lottieResId,
                Modifier.size(120.dp),
                1,
            )
        } else {
            // With neither lottieResId nor icon, the outlined inbox icon is shown. The title
            // doubles as its content description, and the muted text color is faded to 40% alpha.
            Icon(
                imageVector = icon ?: Icons.Outlined.Inbox,
                contentDescription = title,
                modifier = Modifier.size(80.dp),
                tint = colors.textMuted.copy(alpha = 0.4f),
            )
        }

        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapMedium))

        // Title
        Text(
            text = title,
            style = PNRedesignTypography.blockName,
            color = colors.textPrimary,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )

        // Subtitle
        if (subtitle != null) {
            // The spacer sits inside the null check, so a missing subtitle leaves no extra gap
            // below the title.
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
            Text(
                text = subtitle,
                style = PNRedesignTypography.infoNote,
                color = colors.textMuted,
                textAlign = TextAlign.Center,
            )
        }

        // CTA
        if (ctaText != null && onCtaClick != null) {
            // The button appears only when both the text and the handler are non-null; passing
            // just one of them shows no button and no spacer.
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapLarge))
            PNRedesignButton(
                text = ctaText,
                onClick = onCtaClick,
                size = PNRedesignButtonSize.Sm,
            )
        }
    }
}
