package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.domain.server.model.AdminHotIP
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.R

@Composable
private fun SecurityAlertsSubTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // These strings are sent as the filter and compared with state.securityAlertFilter, so
            // a chip is selected only when the stored value matches exactly; any other value
            // leaves no chip selected.
            for (severity in listOf("ALL", "HIGH", "MED", "LOW")) {
                FilterChip(
                    selected = state.securityAlertFilter == severity,
                    onClick = { onIntent(AdminIntent.SetSecurityFilter(severity)) },
                    label = { Text(severity, style = PNRedesignTypography.hint) },
                )
            }
        }

        if (state.securityLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                PNLoadingIndicator(style = LoadingStyle.PulseGlow)
            }
            // Column is inline, so this returns from the whole sub-tab while the filter chips stay
            // visible above the spinner.
            return
        }

        // The empty message appears only when both lists are empty. Hot IPs alone still render the
        // list.
        if (state.securityAlerts.isEmpty() && state.hotIPs.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    text = stringResource(R.string.admin_security_no_threats),
                    style = PNRedesignTypography.infoNote,
                    color = LocalPNRedesignColors.current.textNote,
                )
            }
            return
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Alerts with an empty id fall back to their hashCode as the key, so every row still
            // gets a LazyColumn key.
            items(state.securityAlerts, key = { it.id.ifEmpty { it.hashCode().toString() } }) { alert ->
                SecurityAlertItem(alert)
            }
            if (state.hotIPs.isNotEmpty()) {
                item { HotIpsHeader() }
                // Only the first 10 hot IPs are shown. The "ip_" prefix keeps their keys apart
                // from alert ids in the same list.
                items(state.hotIPs.take(10), key = { "ip_${it.ip}" }) { ip ->
                    HotIpItem(ip)
                }
            }
        }
    }
}

@Composable
private fun HotIpsHeader() {
    Column(Modifier.padding(top = 8.dp, bottom = 4.dp)) {
        HorizontalDivider(color = LocalPNRedesignColors.current.hairline)
        Text(
            text = stringResource(R.string.admin_security_hot_ips),
            style = PNRedesignTypography.labelRegular.copy(fontWeight = FontWeight.SemiBold),
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

@Composable
private fun HotIpItem(ip: AdminHotIP) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) takes the spare width and pushes the hit count to the right edge.
        Text(text = ip.ip, style = PNRedesignTypography.label, modifier = Modifier.weight(1f))
        Text(text = "${ip.count} hits", style = PNRedesignTypography.label, fontWeight = FontWeight.Bold)
    }
}
