/*
 * Renders a provider statistics card from six plain numbers and keeps no state of its own.
 * ProviderStatsCard turns each number into a display string and a semantic color, then hands both
 * to StatsItem, which draws the icon, value and label in one column. The cells sit in two rounded
 * rows of three. StatsVerticalDivider separates them, so each row runs item, divider, item,
 * divider, item.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import kotlin.math.roundToInt

/**
 * Both percentage parameters are compared unrounded but shown rounded. Double.roundToInt throws
 * IllegalArgumentException for NaN, so callers must pass real numbers for uptimePercent and
 * reliabilityScore.
 */
@Composable
fun ProviderStatsCard(
    totalNodes: Int,
    onlineNodes: Int,
    uptimePercent: Double,
    reliabilityScore: Double,
    tasksCompleted: Int,
    tasksFailed: Int,
) {
    // The colors are read once here for the card's own text and rows, while the private helpers
    // read the theme themselves.
    val semantic = PNSemanticTheme.colors
    PNRedesignBlock {
        Text(
            text = stringResource(R.string.network_provider_stats),
            style = PNRedesignTypography.blockName,
            color = semantic.textPrimary,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(12.dp))

        // Primary row — node + performance metrics
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(semantic.surfaceHover.copy(alpha = 0.5f)).padding(12.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // The pair is printed as given, with no check that onlineNodes stays within
            // totalNodes. Any online count above zero turns it green.
            StatsItem(
                icon = Icons.Default.Hub, value = "$onlineNodes / $totalNodes",
                label = stringResource(R.string.provider_online_nodes),
                valueColor = if (onlineNodes > 0) semantic.success else semantic.textSecondary,
                modifier = Modifier.weight(1f),
            )
            StatsVerticalDivider()
            // The color bands test the unrounded value, so 94.6 prints "95%" yet falls in the
            // warning band. A value of 5.0 falls below 10 and is shown muted rather than as an
            // error.
            StatsItem(
                icon = Icons.Default.Speed, value = "${uptimePercent.roundToInt()}%",
                label = stringResource(R.string.provider_uptime),
                valueColor = when { uptimePercent >= 95 -> semantic.success; uptimePercent >= 80 -> semantic.warning; uptimePercent >= 10 -> semantic.error; else -> semantic.textMuted },
                modifier = Modifier.weight(1f),
            )
            StatsVerticalDivider()
            // This uses the same banding as uptime but with lower cutoffs of 90 and 70. For
            // example, 75.2 prints "75%" in the warning color.
            StatsItem(
                icon = Icons.Default.Verified, value = "${reliabilityScore.roundToInt()}%",
                label = stringResource(R.string.provider_reliability),
                valueColor = when { reliabilityScore >= 90 -> semantic.success; reliabilityScore >= 70 -> semantic.warning; reliabilityScore >= 10 -> semantic.error; else -> semantic.textMuted },
                modifier = Modifier.weight(1f),
            )
        }

        // This gap is smaller than the 12dp under the title, so the two rows read as one group.
        Spacer(Modifier.height(8.dp))

        // Secondary row — task metrics
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(semantic.surfaceHover.copy(alpha = 0.5f)).padding(12.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Zero completed tasks is muted, not treated as an error.
            StatsItem(
                icon = Icons.Default.CheckCircle, value = "$tasksCompleted",
                label = stringResource(R.string.provider_tasks_completed),
                valueColor = if (tasksCompleted > 0) semantic.success else semantic.textMuted,
                modifier = Modifier.weight(1f),
            )
            StatsVerticalDivider()
            // This repeats totalNodes from the first row and always uses the neutral secondary
            // color, whatever the value.
            StatsItem(
                icon = Icons.Default.Wifi, value = "$totalNodes",
                label = stringResource(R.string.provider_total_nodes),
                valueColor = semantic.textSecondary,
                modifier = Modifier.weight(1f),
            )
            StatsVerticalDivider()
            // Failures are the only count where a nonzero value is shown in the error color.
            StatsItem(
                icon = Icons.Default.Error, value = "$tasksFailed",
                label = stringResource(R.string.provider_tasks_failed),
                valueColor = if (tasksFailed > 0) semantic.error else semantic.textMuted,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * The icon and value share valueColor, so the status shows in both the tint and the number, while
 * the label always uses the secondary text color.
 */
@Composable
private fun StatsItem(
    icon: ImageVector,
    value: String,
    label: String,
    valueColor: Color,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(
            imageVector = icon,
            contentDescription = "Stats",
            modifier = Modifier.size(18.dp),
            tint = valueColor,
        )
        Spacer(Modifier.height(4.dp))
        // The value and label are each capped at one line and ellipsized, because each cell only
        // gets a weighted third of its row.
        Text(text = value, style = PNRedesignTypography.infoNote, color = valueColor, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(text = label, style = PNRedesignTypography.label, color = PNSemanticTheme.colors.textSecondary, textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
private fun StatsVerticalDivider() {
    // The divider is a fixed 1dp by 40dp and takes no weight, so the three weighted cells split
    // the remaining row width equally.
    Box(Modifier.width(1.dp).height(40.dp).background(PNSemanticTheme.colors.borderDefault.copy(alpha = 0.3f)))
}
