package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.server.model.AdminSecurityAlert

@Composable
private fun SecurityAlertCard(alert: AdminSecurityAlert) {
    val colors = LocalPNRedesignColors.current
    // Severity is compared after uppercasing, so "high" and "High" match too. Anything other than
    // HIGH, MEDIUM or MED, including an empty string, gets the success color.
    val severityColor = when (alert.severity.uppercase()) {
        "HIGH" -> PNSemanticTheme.colors.error
        "MEDIUM", "MED" -> PNSemanticTheme.colors.warning
        else -> PNSemanticTheme.colors.success
    }
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // The weight lets the type fill the remaining width, keeping the severity label at
                // the right edge.
                Text(
                    text = alert.type,
                    style = PNRedesignTypography.infoNote,
                    fontWeight = FontWeight.SemiBold,
                    color = severityColor,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = alert.severity.uppercase(),
                    style = PNRedesignTypography.label,
                    color = severityColor,
                )
            }
            // Empty fields drop their row instead of leaving a blank line.
            if (alert.message.isNotEmpty()) {
                // Long messages are cut to 100 characters so a single alert cannot stretch the
                // card.
                Text(
                    text = alert.message.take(100),
                    style = PNRedesignTypography.hint,
                    color = colors.textNote,
                )
            }
            if (alert.ip.isNotEmpty()) {
                Text(
                    text = "IP: ${alert.ip}",
                    style = PNRedesignTypography.label,
                    color = colors.textNote,
                )
            }
            if (alert.createdAt.isNotEmpty()) {
                // Shows only the first 16 characters; shorter values appear whole.
                Text(
                    text = alert.createdAt.take(16),
                    style = PNRedesignTypography.label,
                    color = colors.textNote,
                )
            }
        }
    }
}
