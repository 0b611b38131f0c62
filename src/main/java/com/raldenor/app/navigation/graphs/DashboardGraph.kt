/*
 * Registers the provider-side dashboard destinations on a navigation graph: the Dashboard (also
 * opened by deep link), its info screens, resource and server screens, the network-provider flow
 * with withdraw and stats, the marketplace and workload detail. Each destination turns its
 * screen's callbacks into NavHostController calls. Cabinet switches from the Dashboard go through
 * the caller's switchToCabinet, while NetworkProvider navigates to cabinets itself and removes its
 * own entry. NetworkProvider and WorkloadDetail reuse the Dashboard entry's DashboardViewModel
 * when that entry is on the back stack, so all three see one instance. selectedRoleId is captured
 * by the lambdas built here and picks the branch for balance details and for a created order.
 */
package com.raldenor.app.navigation.graphs

import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import com.raldenor.app.navigation.Route
import com.raldenor.feature.dashboard.DashboardScreen
import com.raldenor.feature.dashboard.DashboardViewModel
import com.raldenor.feature.dashboard.WorkloadDetailScreen
import com.raldenor.feature.dashboard.info.BonusInfoScreen
import com.raldenor.feature.dashboard.info.MultipliersInfoScreen
import com.raldenor.feature.dashboard.info.NetworkInfoScreen
import com.raldenor.feature.dashboard.info.RankInfoScreen
import com.raldenor.feature.dashboard.info.StreakInfoScreen
import com.raldenor.feature.dashboard.info.VsNetworkInfoScreen
import com.raldenor.feature.marketplace.MarketplaceScreen
import com.raldenor.feature.networkprovider.NetworkProviderScreen
import com.raldenor.feature.networkprovider.ProviderMiningStatsScreen
import com.raldenor.feature.networkprovider.ProviderWithdrawScreen
import com.raldenor.feature.personalserver.PersonalServerScreen
import com.raldenor.feature.resourceallocation.ResourceAllocationScreen
import com.raldenor.feature.support.navigateToSupport

/**
 * selectedRoleId and selfUserId are read inside lambdas created during this call, so every
 * destination sees the values passed here, with "provider" as the default role.
 */
fun NavGraphBuilder.dashboardGraph(
    navController: NavHostController,
    switchToCabinet: (String) -> Unit,
    selectedRoleId: String = "provider",
    selfUserId: String? = null
) {
    // The Dashboard route is the one other destinations look up to share its DashboardViewModel;
    // the deep link lets it open from outside the app.
    composable(
        route = Route.Dashboard.path,
        deepLinks = listOf(navDeepLink { uriPattern = "raldenor://dashboard" })
    ) {
        // Cabinet callbacks pass a route string to switchToCabinet instead of navigating, and the
        // provider cabinet maps back to this Dashboard route; the partner kit reuses the Referral
        // route with a "tab=PARTNER_KIT" query.
        DashboardScreen(
            onNavigateToResourceAllocation = { navController.navigate(Route.ResourceAllocation.path) },
            onNavigateToPersonalServer = { navController.navigate(Route.PersonalServer.path) },
            onNavigateToNetworkProvider = { navController.navigate(Route.NetworkProvider.path) },
            onNavigateToSettings = { navController.navigate(Route.Settings.path) },
            selectedRoleId = selectedRoleId,
            onNavigateToMarketplace = { navController.navigate(Route.Marketplace.path) },
            onNavigateToReferralMarket = { navController.navigate(Route.ReferralMarket.path) },
            onNavigateToTopUp = { navController.navigate(Route.Topup.path) },
            onNavigateToCabinet = { switchToCabinet(Route.CustomerCabinet.path) },
            onNavigateToInvestorCabinet = { switchToCabinet(Route.InvestorCabinet.path) },
            onNavigateToAdvertiserCabinet = { switchToCabinet(Route.AdvertiserCabinet.path) },
            onNavigateToValidatorCabinet = { switchToCabinet(Route.ValidatorCabinet.path) },
            onNavigateToAgentCabinet = { switchToCabinet(Route.AgentCabinet.path) },
            onNavigateToProviderCabinet = { switchToCabinet(Route.Dashboard.path) },
            onNavigateToReferral = { navController.navigate(Route.Referral.path) },
            onNavigateToPartnerKit = { navController.navigate(Route.Referral.path + "?tab=PARTNER_KIT") },
            onNavigateToProfile = { navController.navigate(Route.Profile.path) },
            onNavigateToInbox = { navController.navigate(Route.Inbox.path) },
            onNavigateToNotificationCenter = { navController.navigate(Route.NotificationCenter.path) },
            onNavigateToBalanceDetails = {
                if (selectedRoleId == "agent") {
                    // Role "agent" opens the agent cabinet for balance details, e.g.
                    // selectedRoleId "agent" calls switchToCabinet(AgentCabinet.path), while
                    // "provider" or any other value opens Wallet.
                    switchToCabinet(Route.AgentCabinet.path)
                } else {
                    navController.navigate(Route.Wallet.path)
                }
            },
            onNavigateToRoleSelection = {
                // Logout goes to role selection, popping back to the graph's start destination.
                navController.navigate(Route.RoleSelection.path) {
                    // Prevents a second RoleSelection entry being pushed when it is already on
                    // top, e.g. after a double tap.
                    launchSingleTop = true
                    // saveState keeps the state of the popped entries so a later navigation with
                    // restoreState can bring them back instead of rebuilding them.
                    popUpTo(navController.graph.startDestinationId) { saveState = true }
                }
            },
            onNavigateToStreakInfo = { navController.navigate(Route.StreakInfo.path) },
            onNavigateToRankInfo = { navController.navigate(Route.RankInfo.path) },
            onNavigateToNetworkInfo = { navController.navigate(Route.NetworkInfo.path) },
            onNavigateToBonusInfo = { navController.navigate(Route.BonusInfo.path) },
            onNavigateToVsNetworkInfo = { navController.navigate(Route.VsNetworkInfo.path) },
            onNavigateToMultipliersInfo = { navController.navigate(Route.MultipliersInfo.path) },
            onNavigateToSupport = { navController.navigateToSupport() },
            onNavigateToTokenInfo = { navController.navigate(Route.TokenInfo.path) },
            onNavigateToMyDevices = { navController.navigate(Route.MyDevices.path) },
            onNavigateToWorkloadDetail = { category -> navController.navigate(Route.WorkloadDetail.createPath(category)) },
            selfUserId = selfUserId
        )
    }
    // The info screens take only a back callback, and each pops its own entry to return to the
    // Dashboard.
    composable(Route.StreakInfo.path) {
        StreakInfoScreen(onNavigateBack = { navController.popBackStack() })
    }
    composable(Route.RankInfo.path) {
        RankInfoScreen(onNavigateBack = { navController.popBackStack() })
    }
    composable(Route.NetworkInfo.path) {
        NetworkInfoScreen(onNavigateBack = { navController.popBackStack() })
    }
    composable(Route.BonusInfo.path) {
        BonusInfoScreen(onNavigateBack = { navController.popBackStack() })
    }
    composable(Route.VsNetworkInfo.path) {
        VsNetworkInfoScreen(onNavigateBack = { navController.popBackStack() })
    }
    composable(Route.MultipliersInfo.path) {
        MultipliersInfoScreen(onNavigateBack = { navController.popBackStack() })
    }
    // ResourceAllocation is reached from both the Dashboard and NetworkProvider, and Back returns
    // to whichever opened it.
    composable(Route.ResourceAllocation.path) {
        ResourceAllocationScreen(onNavigateBack = { navController.popBackStack() })
    }
    composable(Route.PersonalServer.path) {
        PersonalServerScreen(onBack = { navController.popBackStack() })
    }
    // backStackEntry keys the lookup below, so it runs once per NetworkProvider entry rather than
    // on every recomposition.
    composable(Route.NetworkProvider.path) { backStackEntry ->
        // Reuse the Dashboard entry's DashboardViewModel when that entry is on the
        // back stack; otherwise fall back to one scoped to this destination.
        val dashboardEntry = remember(backStackEntry) {
            // getBackStackEntry throws when no entry with that route is on the back stack;
            // runCatching turns that into null so the fallback below is used.
            runCatching { navController.getBackStackEntry(Route.Dashboard.path) }.getOrNull()
        }
        // hiltViewModel(dashboardEntry) takes the ViewModel from the Dashboard entry's store, so
        // both screens share one instance; the fallback is a separate instance owned by this entry
        // and cleared with it.
        val dashboardVm: DashboardViewModel =
            if (dashboardEntry != null) hiltViewModel(dashboardEntry)
            else hiltViewModel()
        // Here the notification-center callback opens the Inbox route, and Marketplace uses
        // launchSingleTop so repeated taps do not stack it.
        NetworkProviderScreen(
            onBack = { navController.popBackStack() },
            onNavigateToResources = { navController.navigate(Route.ResourceAllocation.path) },
            onNavigateToPersonalServer = { navController.navigate(Route.PersonalServer.path) },
            onNavigateToSettings = { navController.navigate(Route.Settings.path) },
            onNavigateToTokenInfo = { navController.navigate(Route.TokenInfo.path) },
            onNavigateToNotificationCenter = { navController.navigate(Route.Inbox.path) },
            onNavigateToReferralMarket = { navController.navigate(Route.ReferralMarket.path) },
            onNavigateToMarketplace = {
                navController.navigate(Route.Marketplace.path) { launchSingleTop = true }
            },
            onSwitchToCustomer = {
                navController.navigate(Route.CustomerCabinet.path) {
                    // Inclusive popUpTo removes this NetworkProvider entry first, e.g. stack
                    // Dashboard, NetworkProvider becomes Dashboard, CustomerCabinet, so Back from
                    // the cabinet skips NetworkProvider.
                    popUpTo(Route.NetworkProvider.path) { inclusive = true }
                }
            },
            onSwitchToInvestor = {
                navController.navigate(Route.InvestorCabinet.path) {
                    // The investor, advertiser, validator and agent switches below follow the same
                    // pattern, each replacing the NetworkProvider entry with its cabinet.
                    popUpTo(Route.NetworkProvider.path) { inclusive = true }
                }
            },
            onSwitchToAdvertiser = {
                navController.navigate(Route.AdvertiserCabinet.path) {
                    popUpTo(Route.NetworkProvider.path) { inclusive = true }
                }
            },
            onSwitchToValidator = {
                navController.navigate(Route.ValidatorCabinet.path) {
                    popUpTo(Route.NetworkProvider.path) { inclusive = true }
                }
            },
            onSwitchToAgent = {
                navController.navigate(Route.AgentCabinet.path) {
                    popUpTo(Route.NetworkProvider.path) { inclusive = true }
                }
            },
            onNavigateToPartners = { navController.navigate(Route.Referral.path) },
            onNavigateToWithdraw = { navController.navigate(Route.ProviderWithdraw.path) },
            onNavigateToStats = { navController.navigate(Route.ProviderMiningStats.path) },
            onNavigateToWallet = { navController.navigate(Route.Wallet.path) },
            dashboardVm = dashboardVm
        )
    }
    // The withdraw screen only pops back, returning to NetworkProvider when opened from there.
    composable(Route.ProviderWithdraw.path) {
        ProviderWithdrawScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
    // Mining stats can go on to MyDevices, which pushes on top of this entry so Back returns to
    // the stats.
    composable(Route.ProviderMiningStats.path) {
        ProviderMiningStatsScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToDevices = { navController.navigate(Route.MyDevices.path) },
        )
    }
    // Marketplace is reached from the Dashboard and NetworkProvider and returns to whichever
    // opened it.
    composable(Route.Marketplace.path) {
        MarketplaceScreen(
            onNavigateBack = { navController.popBackStack() },
            onOrderCreated = { _ ->
                if (selectedRoleId == "provider") {
                    // Only the "provider" role is sent on to the customer cabinet, with the
                    // Marketplace entry dropped so Back skips it. Every other role just returns to
                    // the previous screen. The order id argument is ignored either way.
                    navController.navigate(Route.CustomerCabinet.path) {
                        // Example: stack Dashboard, Marketplace becomes Dashboard,
                        // CustomerCabinet.
                        popUpTo(Route.Marketplace.path) { inclusive = true }
                    }
                } else {
                    // For roles other than "provider", e.g. "agent", this returns to the screen
                    // that opened Marketplace.
                    navController.popBackStack()
                }
            },
            onNavigateToTopUp = { navController.navigate(Route.Topup.path) }
        )
    }
    // The "category" argument is filled from the path built by WorkloadDetail.createPath, and a
    // missing value becomes an empty string.
    composable(
        route = Route.WorkloadDetail.path,
        arguments = listOf(navArgument("category") { type = NavType.StringType })
    ) { backStackEntry ->
        val category = backStackEntry.arguments?.getString("category") ?: ""
        // The workloads are the Dashboard's state: reuse its entry's DashboardViewModel, as
        // NetworkProvider does.
        val dashboardEntry = remember(backStackEntry) {
            // Same lookup as in NetworkProvider: null when the Dashboard entry is absent, e.g. the
            // stack was rebuilt without it.
            runCatching { navController.getBackStackEntry(Route.Dashboard.path) }.getOrNull()
        }
        // With the Dashboard entry present, the screen reads the Dashboard's own
        // DashboardViewModel; without it, it gets a separate instance scoped to this entry.
        WorkloadDetailScreen(
            category = category,
            onNavigateBack = { navController.popBackStack() },
            viewModel = if (dashboardEntry != null) hiltViewModel(dashboardEntry) else hiltViewModel(),
        )
    }
}
