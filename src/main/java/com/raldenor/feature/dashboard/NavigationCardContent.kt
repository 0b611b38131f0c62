/*
 * Renders the dashboard's navigation shortcuts as small action buttons inside a caller-supplied
 * FlowRow; being an extension on FlowRowScope, it can only be called from a FlowRow's content.
 * Clicks leave in two ways: five buttons send a DashboardIntent through onIntent, and four invoke
 * navigation lambdas from the caller, so the owning screen decides how each route is reached. The
 * order of the calls below is the order in which the buttons appear and wrap.
 */
package com.raldenor.feature.dashboard

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.outlined.Mail
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignActionButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize

/** 9 個引導按鈕（FlowRow 流式佈局），每個按鈕平分一行的寬度。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.NavigationCardContent(
    onIntent: (DashboardIntent) -> Unit,
    onNavigateToReferralMarket: () -> Unit,
    onNavigateToPartnerKit: () -> Unit,
    onNavigateToTokenInfo: () -> Unit,
    onNavigateToMyDevices: () -> Unit,
) {
    // onClick takes no arguments while onIntent needs the intent to send, so the call is wrapped
    // in a lambda. weight(1f), shared by every button here, lets buttons on the same line split
    // that line's width equally; for example, three buttons on one line each get a third.
    PNRedesignActionButton(
        icon = Icons.Default.Tune,
        label = stringResource(R.string.dashboard_action_resources),
        onClick = { onIntent(DashboardIntent.NavigateToResourceAllocation) },
        modifier = Modifier.weight(1f),
        size = PNRedesignButtonSize.Sm,
    )
    // Unlike the first button, this one hands the caller's lambda straight to onClick, so the
    // click skips the intent channel entirely.
    PNRedesignActionButton(
        icon = Icons.Default.Gavel,
        label = stringResource(R.string.dashboard_action_auctions),
        onClick = onNavigateToReferralMarket,
        modifier = Modifier.weight(1f),
        size = PNRedesignButtonSize.Sm,
    )
    PNRedesignActionButton(
        icon = Icons.Default.Campaign,
        label = stringResource(R.string.dashboard_action_partner_kit),
        onClick = onNavigateToPartnerKit,
        modifier = Modifier.weight(1f),
        size = PNRedesignButtonSize.Sm,
    )
    // The Server, Network, Settings and Messenger buttons go back to the intent route, each
    // sending a fixed intent object.
    PNRedesignActionButton(
        icon = Icons.Default.Dns,
        label = stringResource(R.string.dashboard_action_server),
        onClick = { onIntent(DashboardIntent.NavigateToPersonalServer) },
        modifier = Modifier.weight(1f),
        size = PNRedesignButtonSize.Sm,
    )
    PNRedesignActionButton(
        icon = Icons.Default.Cloud,
        label = stringResource(R.string.dashboard_action_network),
        onClick = { onIntent(DashboardIntent.NavigateToNetworkProvider) },
        modifier = Modifier.weight(1f),
        size = PNRedesignButtonSize.Sm,
    )
    PNRedesignActionButton(
        icon = Icons.Default.Settings,
        label = stringResource(R.string.dashboard_action_settings),
        onClick = { onIntent(DashboardIntent.NavigateToSettings) },
        modifier = Modifier.weight(1f),
        size = PNRedesignButtonSize.Sm,
    )
    PNRedesignActionButton(
        icon = Icons.Default.AccountBalanceWallet,
        label = stringResource(R.string.dashboard_action_token),
        onClick = onNavigateToTokenInfo,
        modifier = Modifier.weight(1f),
        size = PNRedesignButtonSize.Sm,
    )
    PNRedesignActionButton(
        icon = Icons.Outlined.Mail,
        label = stringResource(R.string.dashboard_action_messenger),
        onClick = { onIntent(DashboardIntent.NavigateToInbox) },
        modifier = Modifier.weight(1f),
        size = PNRedesignButtonSize.Sm,
    )
    // As the last button, it may end up on a shorter final line; its weight then stretches it, so
    // a lone button there takes the full width.
    PNRedesignActionButton(
        icon = Icons.Default.PhoneAndroid,
        label = stringResource(R.string.dashboard_action_my_devices),
        onClick = onNavigateToMyDevices,
        modifier = Modifier.weight(1f),
        size = PNRedesignButtonSize.Sm,
    )
}
