package com.raldenor.feature.customercabinet

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AutoGraph
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

@Composable
private fun ArbitrageEntryBanner(onNavigateToArbitrage: () -> Unit) {
    CabinetEntryRow(
        icon = Icons.Default.AutoGraph,
        title = stringResource(R.string.arbitrage_entry_title),
        description = stringResource(R.string.arbitrage_entry_subtitle),
        actionLabel = stringResource(R.string.arbitrage_entry_button),
        onClick = onNavigateToArbitrage,
    )
}

// Clickable row used by the cabinet's entry banners: icon, title with description, trailing arrow.
@Composable
private fun CabinetEntryRow(
    icon: ImageVector,
    title: String,
    description: String,
    actionLabel: String,
    onClick: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current

    // The whole row is the tap target. Its label and role are announced by accessibility services
    // only. The action label is never drawn on screen.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                onClickLabel = actionLabel,
                role = Role.Button,
                onClick = onClick,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
    ) {
        // The icon has no description, so screen readers skip it. The row's clickable merges the
        // texts into a single announcement.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = colors.primaryCyan,
            modifier = Modifier.size(28.dp),
        )

        // Weight gives the texts whatever width is left, which keeps the trailing arrow pinned at
        // the end even with long titles.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.Bold,
                color = colors.textPrimary,
            )
            // The description is capped at two lines with an ellipsis, while the title wraps
            // freely.
            Text(
                text = description,
                style = PNRedesignTypography.hint,
                color = colors.textNote,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // The auto-mirrored arrow flips to point left in right-to-left layouts.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = colors.primaryCyan,
        )
    }
}
