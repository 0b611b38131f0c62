/*
 * Defines the six top-level destinations, each pairing a Route path with an outlined Material icon
 * and a string resource for its label. Because this is a sealed class of data objects, the set is
 * closed, so a when over AppNavItem can be exhaustive without an else.
 */
package com.raldenor.app.navigation

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.Mail
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Store
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.ui.graphics.vector.ImageVector
import com.raldenor.core.common.R

/**
 * Top-level navigation destinations.
 */
sealed class AppNavItem(
    val route: String,
    val icon: ImageVector,
    @StringRes val labelRes: Int,
) {
    data object Dashboard : AppNavItem(
        route = Route.Dashboard.path,
        icon = Icons.Outlined.Dashboard,
        labelRes = R.string.nav_dashboard,
    )

    data object Wallet : AppNavItem(
        route = Route.Wallet.path,
        icon = Icons.Outlined.AccountBalanceWallet,
        labelRes = R.string.nav_wallet,
    )

    /**
     * The Exchange label comes from the app module's own R class rather than core.common.R, and
     * its route is the exchange orders screen.
     */
    data object Exchange : AppNavItem(
        route = Route.ExchangeOrders.path,
        icon = Icons.Outlined.SwapHoriz,
        labelRes = com.raldenor.R.string.exchange_entry_title,
    )

    data object Marketplace : AppNavItem(
        route = Route.Marketplace.path,
        icon = Icons.Outlined.Store,
        labelRes = R.string.nav_marketplace,
    )

    /**
     * Inbox uses the bare path; routes carrying query arguments still map to this section through
     * RoleNavigation.navSectionFor.
     */
    data object Inbox : AppNavItem(
        route = Route.Inbox.path,
        icon = Icons.Outlined.Mail,
        labelRes = R.string.nav_inbox,
    )

    data object Profile : AppNavItem(
        route = Route.Profile.path,
        icon = Icons.Outlined.Person,
        labelRes = R.string.nav_profile,
    )
}
