/*
 * Builds the lower part of the customer cabinet: two groups of action tiles, then a network pulse
 * card and a network journal card with a small gap between them. Each tile does one of two things.
 * Some send a SelectTab intent to the view model, which switches the cabinet tab in place. The
 * others call a navigation callback supplied by the caller. Both cards read the current value of
 * the State holders they are given, so they recompose whenever that data changes. A null value
 * reaches each card as null data.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.HeadsetMic
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.outlined.Mail
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.raldenor.core.data.repository.NetworkJournalData
import com.raldenor.core.data.repository.NetworkPulseData
import com.raldenor.core.designsystem.component.PNBusinessActionItem
import com.raldenor.core.designsystem.component.PNBusinessActionSections
import com.raldenor.core.designsystem.component.PNNetworkJournalCard
import com.raldenor.core.designsystem.component.PNNetworkPulseCard
import com.raldenor.core.designsystem.component.PNPulseMetrics
import com.raldenor.core.designsystem.theme.PNRedesignSpacing

/**
 * Emits its parts as siblings without its own container, so the caller's parent layout decides how
 * the sections and cards are arranged.
 */
@Composable
internal fun CabinetFooterSections(
    viewModel: CabinetViewModel,
    onNavigateToSupport: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToWallet: () -> Unit,
    onNavigateToInbox: () -> Unit,
    onNavigateToReferralMarket: () -> Unit,
    onNavigateToMarketplace: () -> Unit,
    onNavigateToReferral: () -> Unit,
    onNavigateToProxy: () -> Unit,
    networkPulseDelegate: State<NetworkPulseData?>,
    networkJournalDelegate: State<NetworkJournalData?>,
) {
    // Quick actions hold seven tiles and customer services hold four. Three tiles change the
    // visible tab through viewModel.onIntent: orders, billing, and the cabinet tile, which selects
    // SERVERS. The remaining tiles pass their callbacks through unchanged. Labels come from two
    // resource classes: the feature's own R and com.raldenor.core.common.R.
    PNBusinessActionSections(
        quickActionsTitle = stringResource(com.raldenor.core.common.R.string.dashboard_quick_actions),
        customerServicesTitle = stringResource(com.raldenor.core.common.R.string.dashboard_customer_services),
        quickActions = listOf(
            PNBusinessActionItem(
                Icons.Default.Receipt,
                stringResource(R.string.cabinet_tab_orders),
                { viewModel.onIntent(CabinetIntent.SelectTab(CabinetTab.ORDERS)) }
            ),
            PNBusinessActionItem(
                Icons.Default.AccountBalance,
                stringResource(R.string.cabinet_tab_billing),
                { viewModel.onIntent(CabinetIntent.SelectTab(CabinetTab.BILLING)) }
            ),
            PNBusinessActionItem(
                Icons.Default.HeadsetMic,
                stringResource(com.raldenor.core.common.R.string.support_title),
                onNavigateToSupport
            ),
            PNBusinessActionItem(
                Icons.Default.Settings,
                stringResource(com.raldenor.core.common.R.string.dashboard_action_settings),
                onNavigateToSettings
            ),
            PNBusinessActionItem(
                Icons.Default.AccountBalanceWallet,
                stringResource(com.raldenor.core.common.R.string.dashboard_action_wallet),
                onNavigateToWallet
            ),
            PNBusinessActionItem(
                Icons.Outlined.Mail,
                stringResource(com.raldenor.core.common.R.string.dashboard_action_messenger),
                onNavigateToInbox
            ),
            PNBusinessActionItem(
                Icons.Default.Gavel,
                stringResource(com.raldenor.core.common.R.string.dashboard_action_auctions),
                onNavigateToReferralMarket
            ),
        ),
        customerServices = listOf(
            PNBusinessActionItem(
                Icons.Default.ShoppingCart,
                stringResource(com.raldenor.core.common.R.string.dashboard_action_marketplace),
                onNavigateToMarketplace
            ),
            PNBusinessActionItem(
                Icons.Default.ManageAccounts,
                stringResource(com.raldenor.core.common.R.string.dashboard_action_cabinet),
                { viewModel.onIntent(CabinetIntent.SelectTab(CabinetTab.SERVERS)) }
            ),
            PNBusinessActionItem(
                Icons.Default.Groups,
                stringResource(com.raldenor.core.common.R.string.dashboard_action_partner),
                onNavigateToReferral
            ),
            PNBusinessActionItem(
                Icons.Default.NetworkCheck,
                stringResource(R.string.proxy_title),
                onNavigateToProxy
            ),
        ),
    )

    // Reading networkPulseDelegate.value during composition subscribes this function to pulse
    // updates. While the value is null, the card receives null data. Each field is copied one to
    // one into PNPulseMetrics, so a field added to NetworkPulseData only reaches the card if it is
    // also mapped here.
    PNNetworkPulseCard(
        data = networkPulseDelegate.value?.let { pulse ->
            PNPulseMetrics(
                connectedDevices = pulse.connectedDevices,
                connectedUsers = pulse.connectedUsers,
                activeDevices = pulse.activeDevices,
                activeUsers = pulse.activeUsers,
                computePower = pulse.computePower,
                websiteViewers = pulse.websiteViewers,
                status = pulse.status,
                degradedReasons = pulse.degradedReasons,
            )
        },
    )

    // This is the only spacer in the function, placed between the pulse and journal cards. Nothing
    // here separates the action sections from the pulse card.
    Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
    // The safe call skips the conversion to a journal snapshot when no journal data is present,
    // and passes null to the card instead. Like the pulse card, this read recomposes whenever the
    // journal state changes.
    PNNetworkJournalCard(
        journal = networkJournalDelegate.value?.toPNNetworkJournalSnapshot(),
    )
}
