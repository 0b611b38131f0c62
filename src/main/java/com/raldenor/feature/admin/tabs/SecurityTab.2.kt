package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.R

// Security KPI row: a loading indicator while the summary loads, nothing when
// there is no summary, otherwise the high, medium, hot IP and blocked partner counts.
@Composable
private fun SecurityKpiRow(state: AdminState) {
    val scheme = LocalPNRedesignColors.current
    val summary = state.securitySummary
    // The indicator shows only while there is no summary yet. A reload that already has a summary
    // keeps the old counts on screen instead of swapping them for the indicator.
    if (state.securityLoading && summary == null) {
        Box(modifier = Modifier.fillMaxWidth().height(64.dp), contentAlignment = Alignment.Center) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
        }
        return
    }
    // Not loading and still no summary leaves the row empty rather than showing zero counts.
    if (summary == null) return
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each item takes weight 1f, so the four tiles split the width equally.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Accent colours are set only when a count is above zero. A zero count passes null, so
            // it is never highlighted.
            SecurityKpiItem(
                label = stringResource(R.string.admin_security_kpi_high),
                value = "${summary.highAlerts}",
                accentColor = if (summary.highAlerts > 0) PNSemanticTheme.colors.error else null,
                modifier = Modifier.weight(1f),
            )
            SecurityKpiItem(
                label = stringResource(R.string.admin_security_kpi_med),
                value = "${summary.medAlerts}",
                accentColor = if (summary.medAlerts > 0) PNSemanticTheme.colors.warning else null,
                modifier = Modifier.weight(1f),
            )
            // Hot IPs and blocked partners always pass a null accent, whatever their count.
            SecurityKpiItem(
                label = stringResource(R.string.admin_security_kpi_hot_ips),
                value = "${summary.hotIpsToday}",
                accentColor = null,
                modifier = Modifier.weight(1f),
            )
            SecurityKpiItem(
                label = stringResource(R.string.admin_security_kpi_blocked),
                value = "${summary.blockedPartners}",
                accentColor = null,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
