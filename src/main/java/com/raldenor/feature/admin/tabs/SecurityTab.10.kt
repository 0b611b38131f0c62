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
import com.raldenor.domain.server.model.AdminBlockedPartner

@Composable
internal fun BlockedPartnerCard(partner: AdminBlockedPartner) {
    val c = LocalPNRedesignColors.current
    PNRedesignBlock(Modifier.fillMaxWidth()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the text column take the spare width, keeping the signal count on
            // the right.
            Column(Modifier.weight(1f)) {
                // The email is cut to 36 characters so long addresses don't crowd the row.
                Text(
                    "${partner.email.take(36)}",
                    color = c.textPrimary,
                    style = PNRedesignTypography.infoNote,
                )
                // Only the first 10 characters of blockedAt are shown; a shorter value is shown
                // whole.
                Text(
                    "Signals: ${partner.fraudSignals} · ${partner.blockedAt.take(10)}",
                    color = c.textNote,
                    style = PNRedesignTypography.hint,
                )
            }
            // Three or more fraud signals use the error colour; any lower count, including zero or
            // a negative value, uses the warning colour.
            val signalColor =
                if (partner.fraudSignals >= 3) PNSemanticTheme.colors.error else PNSemanticTheme.colors.warning
            Text(
                partner.fraudSignals.toString(),
                color = signalColor,
                fontWeight = FontWeight.Bold,
                style = PNRedesignTypography.blockName,
            )
        }
    }
}
