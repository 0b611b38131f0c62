package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.R

// Fraud sub-tab of the security screen: a loading indicator, an empty-state
// message, or a lazy list of fraud statistics, blocked partners and
// suspicious IP addresses.
@Composable
private fun FraudSubTab(state: AdminState) {
    when {
        // Loading is checked first, so the indicator replaces any data already in the state while
        // a fetch runs.
        state.fraudLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
        }

        // Only missing stats and no blocked partners count as empty; IP statistics are not checked
        // here, so IPs alone still show this message.
        state.fraudStats == null && state.blockedPartners.isEmpty() -> Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.admin_security_no_fraud_data),
                style = PNRedesignTypography.infoNote,
                color = LocalPNRedesignColors.current.textNote,
            )
        }

        else -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Stats
            val stats = state.fraudStats
            if (stats != null) {
                item { FraudStatsSection(stats) }
            }

            // Blocked Partners
            if (state.blockedPartners.isNotEmpty()) {
                item { BlockedPartnersHeader() }
                // Keys are prefixed per section so a partner and an IP with equal text cannot
                // collide. A LazyColumn throws on duplicate keys, so each userId must appear once.
                items(
                    state.blockedPartners,
                    key = { "partner_${it.userId}" },
                ) { partner ->
                    PartnerRow(partner)
                }
            }

            // Suspicious IPs
            val ipStats = state.fraudIPStats
            if (ipStats != null && ipStats.topIps.isNotEmpty()) {
                item { SuspiciousIPsHeader() }
                // Shows at most the first ten IPs in list order. Each ip must be unique for the
                // same key reason.
                items(
                    ipStats.topIps.take(10),
                    key = { "suspicious_${it.ip}" },
                ) { ip ->
                    SuspiciousIPRow(ip)
                }
            }
        }
    }
}
