package com.raldenor.feature.agentcabinet

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNRoleBarItem
import com.raldenor.core.designsystem.component.redesign.PNBreadcrumbsBar

// Draws the bar of role items; the agent role is the current one, the others
// switch to the customer, provider, investor, advertiser or validator cabinet.
@Composable
private fun RoleRow(
    palette: Palette,
    onCustomer: () -> Unit,
    onProvider: () -> Unit,
    onInvestor: () -> Unit,
    onAdvertiser: () -> Unit,
    onValidator: () -> Unit,
) {
    // The agent item sets isEnabled and isComingSoon explicitly, and its onSelected does nothing
    // because this screen is already the agent cabinet. The other five items leave both flags at
    // the PNRoleBarItem defaults. The list runs agent, provider, customer, investor, advertiser,
    // validator, which differs from the parameter order. Each callback is bound by name, so
    // reordering entries or parameters keeps every role paired with its own handler.
    val items = listOf(
        PNRoleBarItem(
            role = "agent",
            icon = Icons.Default.SmartToy,
            label = stringResource(R.string.role_label_agent),
            isEnabled = true,
            isComingSoon = false,
            onSelected = { /* already on agent cabinet flow */ },
        ),
        PNRoleBarItem(
            role = "provider",
            icon = Icons.Default.Groups,
            label = stringResource(R.string.role_label_provider),
            onSelected = onProvider,
        ),
        PNRoleBarItem(
            role = "customer",
            icon = Icons.Default.ShoppingCart,
            label = stringResource(R.string.role_label_customer),
            onSelected = onCustomer,
        ),
        PNRoleBarItem(
            role = "investor",
            icon = Icons.Default.AccountBalanceWallet,
            label = stringResource(R.string.role_label_investor),
            onSelected = onInvestor,
        ),
        PNRoleBarItem(
            role = "advertiser",
            icon = Icons.Default.Campaign,
            label = stringResource(R.string.role_label_advertiser),
            onSelected = onAdvertiser,
        ),
        PNRoleBarItem(
            role = "validator",
            icon = Icons.Default.VerifiedUser,
            label = stringResource(R.string.role_label_validator),
            onSelected = onValidator,
        ),
    )

    // The bar spans the full width, with 16 dp horizontal and 4 dp vertical content padding.
    PNBreadcrumbsBar(
        items = items,
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
    )
}
