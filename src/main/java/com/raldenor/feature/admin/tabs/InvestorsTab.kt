/*
 * Renders the investors tab of an admin screen from an AdminState and sends AdminIntents upward to
 * load data and switch sub-tabs. InvestorsTab requests stats and positions when it enters
 * composition, draws a KPI summary, and then shows either the positions list or the earnings list
 * based on state.investorSubTab. Earnings are requested only when their sub-tab is clicked, not on
 * entry. Each list shows a loading indicator first, then an empty message, then a keyed LazyColumn
 * of cards. Dollar amounts are rounded to whole dollars in KPIs and positions, but earnings keep
 * two decimals.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import com.raldenor.core.designsystem.theme.PNStatusActive
import com.raldenor.core.designsystem.theme.PNStatusInactive
import com.raldenor.core.designsystem.theme.PNStatusUrgent
import com.raldenor.domain.server.model.AdminInvestorEarningDomain
import com.raldenor.domain.server.model.AdminInvestorPositionDomain
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.R

@Composable
internal fun InvestorsTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    // The Unit key makes this run once each time the tab enters composition, not on recomposition,
    // so leaving and returning to the tab issues both loads again.
    LaunchedEffect(Unit) {
        onIntent(AdminIntent.LoadInvestorStats)
        onIntent(AdminIntent.LoadInvestorPositions)
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // KPI row
        InvestorKpiRow(state = state)

        // Sub-tabs: Positions | Earnings
        PNRedesignTabRow(selectedTabIndex = state.investorSubTab) {
            PNRedesignTab(
                selected = state.investorSubTab == 0,
                onClick = { onIntent(AdminIntent.SelectInvestorSubTab(0)) },
                text = stringResource(R.string.admin_investors_positions),
            )
            // Each click, even on an already selected earnings tab, selects it and asks for
            // earnings again, while the positions tab triggers no reload.
            PNRedesignTab(
                selected = state.investorSubTab == 1,
                onClick = {
                    onIntent(AdminIntent.SelectInvestorSubTab(1))
                    onIntent(AdminIntent.LoadInvestorEarnings)
                },
                text = stringResource(R.string.admin_investors_earnings),
            )
        }

        // Any index other than 0 or 1 shows no sub-tab content, leaving only the KPI row and the
        // tab row.
        when (state.investorSubTab) {
            0 -> InvestorPositionsSubTab(state = state)
            1 -> InvestorEarningsSubTab(state = state)
        }
    }
}

/**
 * Shows four aggregate figures in two rows of two, each item weighted to take half the row width.
 */
@Composable
private fun InvestorKpiRow(state: AdminState) {
    val c = LocalPNRedesignColors.current
    val stats = state.investorStats

    // The spinner appears only when nothing has loaded yet, so during a reload the earlier stats
    // stay on screen instead of being replaced.
    if (state.investorStatsLoading && stats == null) {
        Box(
            modifier = Modifier.fillMaxWidth().height(64.dp),
            contentAlignment = Alignment.Center,
        ) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
        }
        return
    }

    // When not loading and no stats exist, for example before a load or after one that produced
    // nothing, the KPI row takes no space at all.
    if (stats == null) return

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            InvestorKpiItem(
                label = stringResource(R.string.admin_investors_kpi_total),
                value = stats.totalInvestors.toString(),
                modifier = Modifier.weight(1f),
            )
            InvestorKpiItem(
                label = stringResource(R.string.admin_investors_kpi_active),
                value = stats.activePositions.toString(),
                modifier = Modifier.weight(1f),
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // "%.0f" rounds to a whole number using the default locale, so 1234.56 is shown as
            // "$1235".
            InvestorKpiItem(
                label = stringResource(R.string.admin_investors_kpi_invested),
                value = "$" + "%.0f".format(stats.totalInvestedUsd),
                modifier = Modifier.weight(1f),
            )
            InvestorKpiItem(
                label = stringResource(R.string.admin_investors_kpi_earned),
                value = "$" + "%.0f".format(stats.totalEarnedUsd),
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Stacks the value above its label, both centred, and the caller's modifier carries the weight
 * that splits the row.
 */
@Composable
private fun InvestorKpiItem(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    val c = LocalPNRedesignColors.current
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = value,
            color = c.primaryCyan,
            fontWeight = FontWeight.Bold,
            style = PNRedesignTypography.number,
        )
        Text(
            text = label,
            color = c.textNote,
            style = PNRedesignTypography.hint,
        )
    }
}

/**
 * Unlike the KPI row, a loading flag here hides the existing positions completely until loading
 * ends.
 */
@Composable
private fun InvestorPositionsSubTab(state: AdminState) {
    if (state.investorPositionsLoading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
        }
        return
    }

    if (state.investorPositions.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(R.string.admin_investors_empty_positions),
                color = LocalPNRedesignColors.current.textNote,
                style = PNRedesignTypography.infoNote,
            )
        }
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keying by id keeps each card's identity across list changes, so ids must be unique
        // within the list because LazyColumn rejects duplicate keys.
        items(
            items = state.investorPositions,
            key = { it.id },
        ) { position ->
            InvestorPositionCard(position = position)
        }
    }
}

/**
 * Shows one position's email and status, then share, term, start date and principal as secondary
 * lines.
 */
@Composable
private fun InvestorPositionCard(position: AdminInvestorPositionDomain) {
    val c = LocalPNRedesignColors.current

    // Lowercasing lets "ACTIVE" or "Active" match, and both "expired" and any unrecognised status
    // get the inactive colour.
    val statusColor = when (position.status.lowercase()) {
        "active" -> PNStatusActive
        "cancelled" -> PNStatusUrgent
        "expired" -> PNStatusInactive
        else -> PNStatusInactive
    }

    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Email is cut to its first 30 characters, and the weight lets it shrink so the
                // status text on the right stays visible.
                Text(
                    text = position.email.take(30),
                    modifier = Modifier.weight(1f),
                    color = c.textPrimary,
                    style = PNRedesignTypography.infoNote,
                )
                Text(
                    text = position.status.uppercase(),
                    color = statusColor,
                    fontWeight = FontWeight.SemiBold,
                    style = PNRedesignTypography.label,
                )
            }
            Spacer(Modifier.height(4.dp))
            // take(10) keeps the first ten characters, which for an ISO-8601 timestamp is the
            // yyyy-MM-dd date part, and shorter strings pass through unchanged.
            Text(
                text = "${position.sharePercent}% · ${position.years}yr · ${position.startDate.take(10)}",
                color = c.textNote,
                style = PNRedesignTypography.hint,
            )
            // The principal is rounded to whole dollars before it is inserted into the localized
            // resource string as its format argument.
            Text(
                text = stringResource(R.string.admin_investors_position_principal,
                    "$" + "%.0f".format(position.principalUsd)),
                color = c.textNote,
                style = PNRedesignTypography.hint,
            )
        }
    }
}

/**
 * Follows the same loading, empty and list order as the positions sub-tab, but over the earnings
 * list.
 */
@Composable
private fun InvestorEarningsSubTab(state: AdminState) {
    if (state.investorEarningsLoading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
        }
        return
    }

    if (state.investorEarnings.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(R.string.admin_investors_empty_earnings),
                color = LocalPNRedesignColors.current.textNote,
                style = PNRedesignTypography.infoNote,
            )
        }
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // As with positions, each earning id serves as a lazy item key and must be unique.
        items(
            items = state.investorEarnings,
            key = { it.id },
        ) { earning ->
            InvestorEarningCard(earning = earning)
        }
    }
}

/**
 * Shows one distribution as a date and investor count on the left and the total paid out on the
 * right.
 */
@Composable
private fun InvestorEarningCard(earning: AdminInvestorEarningDomain) {
    val c = LocalPNRedesignColors.current

    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // Like the position start date, only the first ten characters of the date string
                // are shown.
                Text(
                    text = earning.date.take(10),
                    color = c.textPrimary,
                    style = PNRedesignTypography.infoNote,
                )
                // The investor count is passed as the resource's format argument, so the localized
                // text decides how it reads.
                Text(
                    text = stringResource(R.string.admin_investors_earning_investors, earning.investorsCount),
                    color = c.textNote,
                    style = PNRedesignTypography.hint,
                )
            }
            // Two decimals keep cents, so 1234.5 is shown as "$1234.50", unlike the whole-dollar
            // figures elsewhere in this tab.
            Text(
                text = "$" + "%.2f".format(earning.totalDistributedUsd),
                color = c.primaryCyan,
                fontWeight = FontWeight.Bold,
                style = PNRedesignTypography.blockName,
            )
        }
    }
}
