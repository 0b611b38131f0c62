package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.domain.server.model.AdminHotIP

/**
 * One full-width block per address, with its request count and optional country on the right.
 */
@Composable
private fun HotIPRow(ip: AdminHotIP) {
    val colors = LocalPNRedesignColors.current
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the address all width the counters leave, keeping them pinned to the
            // right edge.
            Text(
                ip.ip,
                style = PNRedesignTypography.infoNote,
                color = colors.textPrimary,
                modifier = Modifier.weight(1f),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Text("${ip.requestCount} req", style = PNRedesignTypography.hint, color = colors.textNote)
                // An empty country adds no label, so spacedBy leaves no trailing 8.dp gap after
                // the request count.
                if (ip.country.isNotEmpty()) {
                    Text(ip.country, style = PNRedesignTypography.label, color = colors.textNote)
                }
            }
        }
    }
}
