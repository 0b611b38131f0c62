/*
 * Builds the quick actions section: a titled list of twelve entries, each pairing an icon and a
 * localized label with one of the navigation callbacks given to the constructor. Tapping an entry
 * only invokes its callback. No state is read or changed here, so what is shown depends only on
 * the callbacks and the string resources.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.outlined.Mail
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNBusinessActionItem
import com.raldenor.core.designsystem.component.PNBusinessActionSections

/**
 * The twelve callbacks are stored as given and invoked as they are. Their order in the constructor
 * has no effect on where they appear; the items list alone sets the on-screen order.
 */
internal class NetworkProviderQuickActionsContent(
  private val onNavigateToWalletDetail: () -> Unit,
  private val onNavigateToReferralMarket: () -> Unit,
  private val onNavigateToResourceAllocation: () -> Unit,
  private val onNavigateToPersonalServer: () -> Unit,
  private val onNavigateToSettings: () -> Unit,
  private val onNavigateToTokenInfo: () -> Unit,
  private val onNavigateToInbox: () -> Unit,
  private val onNavigateToWithdraw: () -> Unit,
  private val onNavigateToMiningStats: () -> Unit,
  private val onNavigateToMarketplace: () -> Unit,
  private val onNavigateToCustomerCabinet: () -> Unit,
  private val onNavigateToReferral: () -> Unit,
) {
  /**
   * stringResource only works inside composition, so the title and labels are looked up each time
   * this runs. They therefore follow the current locale and configuration rather than being fixed
   * when the object is created.
   */
  @Composable
  operator fun invoke() {
    // Each entry is the only link between a label and the callback it fires, so changing a label,
    // icon or callback in one entry changes exactly that button. Icons are not unique:
    // AccountBalanceWallet appears for both the balance details and token entries, so an icon
    // cannot be used to tell items apart. The list is rebuilt on every composition, and entries
    // appear in the order written, from balance details down to partner.
    PNBusinessActionSections(
      title = stringResource(R.string.dashboard_quick_actions),
      items = listOf(
        PNBusinessActionItem(
          icon = Icons.Default.AccountBalanceWallet,
          label = stringResource(R.string.balance_details),
          onClick = onNavigateToWalletDetail,
        ),
        PNBusinessActionItem(
          icon = Icons.Default.Gavel,
          label = stringResource(R.string.dashboard_action_auctions),
          onClick = onNavigateToReferralMarket,
        ),
        PNBusinessActionItem(
          icon = Icons.Default.Tune,
          label = stringResource(R.string.dashboard_action_resources),
          onClick = onNavigateToResourceAllocation,
        ),
        PNBusinessActionItem(
          icon = Icons.Default.Dns,
          label = stringResource(R.string.dashboard_action_server),
          onClick = onNavigateToPersonalServer,
        ),
        PNBusinessActionItem(
          icon = Icons.Default.Settings,
          label = stringResource(R.string.dashboard_action_settings),
          onClick = onNavigateToSettings,
        ),
        PNBusinessActionItem(
          icon = Icons.Default.AccountBalanceWallet,
          label = stringResource(R.string.dashboard_action_token),
          onClick = onNavigateToTokenInfo,
        ),
        PNBusinessActionItem(
          icon = Icons.Outlined.Mail,
          label = stringResource(R.string.dashboard_action_messenger),
          onClick = onNavigateToInbox,
        ),
        PNBusinessActionItem(
          icon = Icons.Default.ArrowUpward,
          label = stringResource(R.string.provider_withdraw_pnode),
          onClick = onNavigateToWithdraw,
        ),
        PNBusinessActionItem(
          icon = Icons.Default.BarChart,
          label = stringResource(R.string.provider_mining_stats),
          onClick = onNavigateToMiningStats,
        ),
        PNBusinessActionItem(
          icon = Icons.Default.ShoppingCart,
          label = stringResource(R.string.dashboard_action_marketplace),
          onClick = onNavigateToMarketplace,
        ),
        PNBusinessActionItem(
          icon = Icons.Default.ManageAccounts,
          label = stringResource(R.string.dashboard_action_cabinet),
          onClick = onNavigateToCustomerCabinet,
        ),
        PNBusinessActionItem(
          icon = Icons.Default.Groups,
          label = stringResource(R.string.dashboard_action_partner),
          onClick = onNavigateToReferral,
        ),
      ),
    )
  }
}
