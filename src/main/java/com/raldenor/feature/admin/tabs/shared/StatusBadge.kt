/*
 * Renders a compact status pill. The status string is upper-cased and matched against fixed
 * English and Russian values to pick a theme color and icon, and it is matched again to choose the
 * text shown. That one color tints the icon and the text and fills a faint background, so each
 * badge is drawn in a single hue. Unmatched strings fall back to a muted color with a block icon
 * and show the input unchanged.
 */
package com.raldenor.feature.admin.tabs.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.admin.R

/** Status badge with icon + text — handles Russian/English, clips long text to one line */
@Composable
fun StatusBadge(status: String) {
    val colors = LocalPNRedesignColors.current
    // Matching uses the upper-cased input, so "running" and "Running" both hit RUNNING. Most
    // states take their color from the semantic theme, while IDLE and unknown values use the
    // redesign palette's disabledDark.
    val (color, icon) = when (status.uppercase()) {
        // English
        "RUNNING" -> PNSemanticTheme.colors.success to Icons.Default.CheckCircle
        "PAUSED" -> PNSemanticTheme.colors.warning to Icons.Default.CheckCircle
        // Russian
        "РАБОТАЕТ" -> PNSemanticTheme.colors.success to Icons.Default.CheckCircle
        "НА ПАУЗЕ" -> PNSemanticTheme.colors.warning to Icons.Default.CheckCircle
        "IDLE" -> colors.disabledDark to Icons.Default.CheckCircle
        "ERROR" -> PNSemanticTheme.colors.error to Icons.Default.Error
        "АКТИВЕН" -> PNSemanticTheme.colors.success to Icons.Default.CheckCircle
        "ОШИБКА" -> PNSemanticTheme.colors.error to Icons.Default.Error
        "ACTIVE" -> PNSemanticTheme.colors.success to Icons.Default.CheckCircle
        else -> colors.disabledDark to Icons.Default.Block
    }

    // Use short localized labels for known statuses
    val displayText = when (status.uppercase()) {
        "RUNNING" -> stringResource(R.string.admin_status_running)
        "IDLE" -> stringResource(R.string.admin_status_idle)
        "ERROR" -> stringResource(R.string.admin_status_error)
        else -> status
    }

    // Only RUNNING, IDLE and ERROR are replaced by string resources. PAUSED, ACTIVE and the
    // Russian values show the caller's original text, casing included. The background reuses the
    // badge color at 12% alpha.
    Row(
        modifier = Modifier
            .wrapContentWidth()
            .background(color.copy(alpha = 0.12f), RoundedCornerShape(4.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, "Status", Modifier.size(14.dp), tint = color)
        Spacer(Modifier.width(4.dp))
        // With soft wrap off, one line at most and Clip overflow, text wider than the available
        // space is cut off at the edge instead of ending in an ellipsis.
        Text(
            displayText,
            color = color,
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1,
            style = PNRedesignTypography.hint
        )
    }
}
