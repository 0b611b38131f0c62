/*
 * Registers the referral feature's three destinations on a navigation graph and maps each screen's
 * callbacks to NavHostController calls. The main referral destination reads an optional tab
 * argument, from its route or from either deep-link pattern, and turns it into a ReferralTab. Back
 * callbacks pop the stack, and the other callbacks push the market, inbox, mem-guard, wallet or
 * login routes.
 */
package com.raldenor.app.navigation.graphs

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import com.raldenor.app.navigation.Route
import com.raldenor.feature.referral.ReferralScreen
import com.raldenor.feature.referral.ReferralTab
import com.raldenor.feature.referral.memguard.MemGuardRoute
import com.raldenor.feature.referral.ui.ReferralMarketScreen

fun NavGraphBuilder.referralGraph(navController: NavHostController) {
    composable(
        route = "${Route.Referral.path}?tab={tab}",
        arguments =
            listOf(
                navArgument("tab") {
                    type = NavType.StringType
                    nullable = true
                    defaultValue = null
                },
            ),
        deepLinks =
            listOf(
                navDeepLink { uriPattern = "raldenor://referral" },
                navDeepLink { uriPattern = "raldenor://referral?tab={tab}" },
            ),
    ) { entry ->
        val tabName = entry.arguments?.getString("tab")
        // ReferralTab.valueOf throws on any name that matches no constant exactly, including a
        // different letter case. runCatching turns that throw, for example from "?tab=foo", into a
        // null initialTab.
        val initialTab =
            tabName?.let { raw ->
                runCatching { ReferralTab.valueOf(raw) }.getOrNull()
            }
        ReferralScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToMarket = { navController.navigate(Route.ReferralMarket.path) },
            onNavigateToChat = { userId ->
                navController.navigate("${Route.Inbox.path}?startDmUserId=$userId") {
                    // launchSingleTop stops a second copy of the inbox being stacked when it is
                    // already on top.
                    launchSingleTop = true
                }
            },
            initialTab = initialTab,
            onNavigateToMemGuard = {
                navController.navigate(Route.ReferralMemGuard.path) {
                    launchSingleTop = true
                }
            },
        )
    }

    composable(route = Route.ReferralMemGuard.path) {
        MemGuardRoute(
            onBack = { navController.popBackStack() },
            onOpenWallet = {
                navController.navigate(Route.WalletDetail.memGuardPurchasePath()) {
                    launchSingleTop = true
                }
            },
            onSignIn = {
                navController.navigate(Route.Login.path) {
                    // Popping up to 0 inclusively clears the whole back stack, so Back from login
                    // cannot return to the mem-guard screen.
                    popUpTo(0) { inclusive = true }
                    launchSingleTop = true
                }
            },
        )
    }

    composable(route = Route.ReferralMarket.path) {
        ReferralMarketScreen(
            onNavigateBack = { navController.popBackStack() },
        )
    }
}
