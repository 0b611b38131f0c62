/*
 * Renders the security tab of an admin screen from an AdminState snapshot and reports every user
 * action as an AdminIntent through onIntent, so it holds no state of its own. SecurityTab asks for
 * security data once on entry, then shows a KPI row from the security summary above a two-tab row.
 * The sub-tab index stored in state picks between an alerts list, filterable by severity chips,
 * and a fraud list. Hot IPs and suspicious IPs share one row layout, and the list sections share
 * one header layout.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignTab
import com.raldenor.core.designsystem.component.redesign.PNRedesignTabRow
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.server.model.AdminBlockedPartner
import com.raldenor.domain.server.model.AdminFraudStats
import com.raldenor.domain.server.model.AdminHotIP
import com.raldenor.domain.server.model.AdminSuspiciousIP
import com.raldenor.domain.server.model.AdminSecurityAlert
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.R

/**
 * The LaunchedEffect keyed on Unit runs when SecurityTab enters composition, not on recomposition,
 * so LoadSecurityData is sent again only if the tab leaves and re-enters composition. Fraud data
 * is requested only from the fraud tab's click handler, never from this effect.
 */
@Composable
fun SecurityTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    // Load security data on first visit
    LaunchedEffect(Unit) { onIntent(AdminIntent.LoadSecurityData) }

    // The KPI row sits outside the sub-tab switch, so it stays visible above both sub-tabs.
    Column(modifier = Modifier.fillMaxSize()) {
        SecurityKpiRow(state)

        // The highlighted tab comes from state.securitySubTab, so a click changes the selection
        // only after the intent updates state and recomposes.
        PNRedesignTabRow(selectedTabIndex = state.securitySubTab) {
            PNRedesignTab(
                selected = state.securitySubTab == 0,
                onClick = { onIntent(AdminIntent.SelectSecuritySubTab(0)) },
                text = stringResource(R.string.admin_security_sub_alerts),
            )
            // Selects the fraud sub-tab and then asks for fraud data. Both intents are sent on
            // every click, including clicks while the fraud tab is already selected.
            PNRedesignTab(
                selected = state.securitySubTab == 1,
                onClick = {
                    onIntent(AdminIntent.SelectSecuritySubTab(1))
                    onIntent(AdminIntent.LoadFraudData)
                },
                text = stringResource(R.string.admin_security_sub_fraud),
            )
        }

        // The when has no else branch, so any index other than 0 or 1 renders nothing below the
        // tab row.
        when (state.securitySubTab) {
            0 -> SecurityAlertsSubTab(state, onIntent)
            1 -> FraudSubTab(state)
        }
    }
}

// Security KPI row: a loading indicator while the summary loads, nothing when
// there is no summary, otherwise the high, medium, hot IP and blocked partner counts.
@Composable
private fun SecurityKpiRow(state: AdminState) {
    val scheme = LocalPNRedesignColors.current
    val summary = state.securitySummary
    // The indicator appears only before a first summary exists. During a reload with an older
    // summary in state, the old numbers stay on screen instead.
    if (state.securityLoading && summary == null) {
        Box(modifier = Modifier.fillMaxWidth().height(64.dp), contentAlignment = Alignment.Center) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
        }
        return
    }
    if (summary == null) return
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Only a count above zero gets a colour. For example, highAlerts 0 passes null, and
            // SecurityKpiItem then falls back to primaryCyan.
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
            // Hot IP and blocked-partner counts always pass a null accent, so they always draw in
            // primaryCyan.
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

// Draws a KPI value above its label in a centred column.

@Composable
private fun SecurityKpiItem(
    label: String,
    value: String,
    accentColor: Color? = null,
    modifier: Modifier = Modifier
) {
    // A null accentColor, which is the default, makes the value draw in the theme's primaryCyan.
    val colors = LocalPNRedesignColors.current
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, style = PNRedesignTypography.number, color = accentColor ?: colors.primaryCyan, fontWeight = FontWeight.Bold)
        Text(label, style = PNRedesignTypography.hint, color = colors.textNote)
    }
}

/**
 * Shows the severity filter chips above either a loading indicator, an empty-state message, or a
 * lazy list of alert cards followed by the hot IPs.
 */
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
            // These strings are both the chip labels and the values sent in FilterSecurityAlerts.
            // A chip is highlighted only when state.securityAlertFilter equals the string exactly.
            // This composable never filters securityAlerts itself; it renders the list exactly as
            // found in state.
            for (severity in listOf("ALL", "HIGH", "MED", "LOW")) {
                FilterChip(
                    selected = state.securityAlertFilter == severity,
                    onClick = { onIntent(AdminIntent.FilterSecurityAlerts(severity)) },
                    label = { Text(severity, style = PNRedesignTypography.hint) },
                )
            }
        }

        // Unlike the KPI row, this checks securityLoading regardless of existing data, so any
        // reload replaces the list with the indicator. The early return comes after the chip row,
        // so the chips stay visible while loading.
        if (state.securityLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                PNLoadingIndicator(style = LoadingStyle.PulseGlow)
            }
            return
        }

        // The empty message needs both lists to be empty. Alerts alone, or hot IPs alone, still
        // render the list.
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
            // The alert id is the item key. An empty id falls back to the string form of the
            // alert's hashCode.
            items(state.securityAlerts, key = { it.id.ifEmpty { it.hashCode().toString() } }) { alert ->
                SecurityAlertCard(alert)
            }
            if (state.hotIPs.isNotEmpty()) {
                item { HotIpsHeader() }
                // Shows at most the first 10 hot IPs. The "ip_" prefix keeps their keys apart from
                // the alert keys, because keys must be unique across the whole LazyColumn.
                items(state.hotIPs.take(10), key = { "ip_${it.ip}" }) { ip ->
                    HotIPRow(ip)
                }
            }
        }
    }
}

/**
 * Header placed above the hot IP rows in the alerts list.
 */
@Composable
private fun HotIpsHeader() = SectionHeader(stringResource(R.string.admin_security_hot_ips_title))

/**
 * Shared by the hot IP, blocked partner and suspicious IP sections: a faint divider (textNote at
 * 20% alpha) with the title 8dp below it.
 */
@Composable
private fun SectionHeader(title: String) {
    Column(Modifier.padding(top = 8.dp, bottom = 4.dp)) {
        HorizontalDivider(color = LocalPNRedesignColors.current.textNote.copy(alpha = 0.2f))
        Text(
            text = title,
            style = PNRedesignTypography.label.copy(fontWeight = FontWeight.SemiBold),
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

@Composable
private fun SecurityAlertCard(alert: AdminSecurityAlert) {
    val colors = LocalPNRedesignColors.current
    // Severity is upper-cased before matching, so "high" maps to the error colour and "MEDIUM" or
    // "MED" map to the warning colour. Anything else, including "LOW" and an empty string, falls
    // through to the success colour.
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
            // Each optional line is skipped when its field is empty. A message longer than 100
            // characters is cut to its first 100, with no ellipsis added.
            if (alert.message.isNotEmpty()) {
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
            // Keeps the first 16 characters of createdAt. For an ISO-8601 style value, that is the
            // date plus hours and minutes, with the seconds and zone dropped.
            if (alert.createdAt.isNotEmpty()) {
                Text(
                    text = alert.createdAt.take(16),
                    style = PNRedesignTypography.label,
                    color = colors.textNote,
                )
            }
        }
    }
}

/**
 * The metric reads as the request count followed by "req"; for example, requestCount 42 gives "42
 * req".
 */
@Composable
private fun HotIPRow(ip: AdminHotIP) = IpRow(ip.ip, "${ip.requestCount} req", ip.country)

/** Same row layout as the hot IPs, with the fraud score instead of the request count. */
@Composable
private fun SuspiciousIPRow(ip: AdminSuspiciousIP) = IpRow(ip.ip, "score ${ip.score}", ip.country)

/**
 * The address takes all leftover width through weight(1f), which keeps the metric and country
 * pushed to the right edge. The country text is left out when it is empty.
 */
@Composable
private fun IpRow(address: String, metric: String, country: String) {
    val colors = LocalPNRedesignColors.current
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                address,
                style = PNRedesignTypography.infoNote,
                color = colors.textPrimary,
                modifier = Modifier.weight(1f),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Text(metric, style = PNRedesignTypography.hint, color = colors.textNote)
                if (country.isNotEmpty()) {
                    Text(country, style = PNRedesignTypography.label, color = colors.textNote)
                }
            }
        }
    }
}

// Fraud sub-tab of the security screen: a loading indicator, an empty-state
// message, or a lazy list of fraud statistics, blocked partners and
// suspicious IP addresses.
@Composable
private fun FraudSubTab(state: AdminState) {
    // The branches are tried in order, so fraudLoading wins even when fraud data from an earlier
    // load is already in state.
    when {
        state.fraudLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
        }

        // Only missing stats, no blocked partners and no suspicious IPs together count as empty,
        // so IPs alone still render the list.
        state.fraudStats == null && state.blockedPartners.isEmpty() &&
            state.fraudIPStats?.topIps.isNullOrEmpty() -> Box(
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
            // The stats card appears only when fraudStats is non-null, and it is independent of
            // the two lists below it.
            if (stats != null) {
                item { FraudStatsCard(stats) }
            }

            // Blocked Partners
            if (state.blockedPartners.isNotEmpty()) {
                item { SectionHeader(stringResource(R.string.admin_security_blocked_partners_title)) }
                // Each blocked partner is keyed as "partner_" plus userId, which keeps the keys
                // distinct from the suspicious IP keys in the same list.
                items(
                    state.blockedPartners,
                    key = { "partner_${it.userId}" },
                ) { partner ->
                    BlockedPartnerCard(partner)
                }
            }

            // Suspicious IPs
            val ipStats = state.fraudIPStats
            // Shows at most the first 10 top IPs, keyed with a "suspicious_" prefix. The null
            // check on ipStats and the emptiness check must both pass before the section header is
            // added.
            if (ipStats != null && ipStats.topIps.isNotEmpty()) {
                item { SectionHeader(stringResource(R.string.admin_security_suspicious_ips_title)) }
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

// Block with fraud counts by severity, then frozen and blocked counts.
// Non-zero counts get an accent color.
@Composable
private fun FraudStatsCard(stats: AdminFraudStats) {
	val colors = LocalPNRedesignColors.current
	PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
		Column(
			modifier = Modifier.padding(12.dp),
			verticalArrangement = Arrangement.spacedBy(8.dp)
		) {
			Text(
				text = stringResource(R.string.admin_security_fraud_stats_title),
				style = PNRedesignTypography.blockName,
				color = colors.textPrimary
			)
			Row(
				modifier = Modifier.fillMaxWidth(),
				horizontalArrangement = Arrangement.spacedBy(8.dp)
			) {
				// The severity labels are fixed literals, while the frozen and blocked labels
				// below come from string resources.
				FraudStatItem(
					modifier = Modifier.weight(1f),
					label = "HIGH",
					value = stats.highCount.toString(),
					accentColor = if (stats.highCount > 0) {
						PNSemanticTheme.colors.error
					} else {
						null
					}
				)
				FraudStatItem(
					modifier = Modifier.weight(1f),
					label = "MED",
					value = stats.medCount.toString(),
					accentColor = if (stats.medCount > 0) {
						PNSemanticTheme.colors.warning
					} else {
						null
					}
				)
				// The LOW count is never accented, so it always draws in primaryCyan.
				FraudStatItem(
					modifier = Modifier.weight(1f),
					label = "LOW",
					value = stats.lowCount.toString(),
					accentColor = null
				)
			}
			Row(
				modifier = Modifier.fillMaxWidth(),
				horizontalArrangement = Arrangement.spacedBy(8.dp)
			) {
				// A non-zero frozen count uses the warning colour, and a non-zero blocked count
				// uses the error colour.
				FraudStatItem(
					modifier = Modifier.weight(1f),
					label = stringResource(R.string.admin_security_frozen),
					value = stats.frozenCount.toString(),
					accentColor = if (stats.frozenCount > 0) {
						PNSemanticTheme.colors.warning
					} else {
						null
					}
				)
				FraudStatItem(
					modifier = Modifier.weight(1f),
					label = stringResource(R.string.admin_security_blocked),
					value = stats.blockedCount.toString(),
					accentColor = if (stats.blockedCount > 0) {
						PNSemanticTheme.colors.error
					} else {
						null
					}
				)
			}
		}
	}
}

/**
 * Same layout as SecurityKpiItem, except that accentColor has no default, so every caller must
 * choose a colour or pass null.
 */
@Composable
private fun FraudStatItem(
    label: String,
    value: String,
    accentColor: Color?,
    modifier: Modifier = Modifier
) {
    val colors = LocalPNRedesignColors.current
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            value,
            style = PNRedesignTypography.number,
            fontWeight = FontWeight.Bold,
            color = accentColor ?: colors.primaryCyan
        )
        Text(label, style = PNRedesignTypography.hint, color = colors.textNote)
    }
}

/**
 * Marked internal rather than private, so other code in this module can reuse the card.
 */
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
            Column(Modifier.weight(1f)) {
                // The email is cut to its first 36 characters, and blockedAt to its first 10, with
                // no ellipsis added to either.
                Text(
                    "${partner.email.take(36)}",
                    color = c.textPrimary,
                    style = PNRedesignTypography.infoNote,
                )
                Text(
                    "Signals: ${partner.fraudSignals} · ${partner.blockedAt.take(10)}",
                    color = c.textNote,
                    style = PNRedesignTypography.hint,
                )
            }
            // Three or more fraud signals draw in the error colour; for example, 2 or 0 signals
            // draw in warning, while 3 draws in error.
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
