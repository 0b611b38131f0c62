/*
 * Registers the profile destinations on the graph, each wrapping a screen with navigation
 * callbacks built from the shared NavHostController. Callbacks are remembered with the controller
 * as key, so recomposition reuses the same lambda objects unless the controller changes. The
 * profile destination passes activeRole and selfUserId, fixed when the graph is built, through to
 * its screen. The wallet destination reads a boolean flag from its back stack entry and can open a
 * single-top wallet change screen or reset the stack to Login.
 */
package com.raldenor.app.navigation.graphs

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import com.raldenor.app.navigation.Route
import com.raldenor.feature.profile.ProfileScreen
import com.raldenor.feature.profile.TokenInfoScreen
import com.raldenor.feature.profile.WalletDetailScreen
import com.raldenor.feature.profile.edit.EditProfileScreen
import com.raldenor.feature.support.navigateToSupport

/**
 * Profile tab subgraph: Profile, EditProfile, WalletDetail and TokenInfo.
 *
 * - [Route.Profile] is also reachable through the `raldenor://profile`
 *   deep link.
 * - [Route.WalletDetail] takes an optional boolean `memguardPurchase`
 *   query argument that defaults to `false`.
 */
fun NavGraphBuilder.profileGraph(
    navController: NavHostController,
    activeRole: String = "provider",
    selfUserId: String? = null,
) {
    composable(
        route = Route.Profile.path,
        deepLinks = listOf(
            navDeepLink { uriPattern = "raldenor://profile" },
        ),
    ) {
        // The explicit () -> Unit type is needed because popBackStack returns Boolean, so the
        // lambda would otherwise be inferred as () -> Boolean.
        val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
        // Navigates with the bare path and no query, so the wallet destination gets
        // memguardPurchase = false from its declared default.
        val onWalletDetail = remember(navController) {
            { navController.navigate(Route.WalletDetail.path) }
        }
        val onEditProfile = remember(navController) {
            { navController.navigate(Route.EditProfile.path) }
        }
        val onTwoFactor = remember(navController) {
            { navController.navigate(Route.TwoFactor.path) }
        }
        ProfileScreen(
            activeRole = activeRole,
            selfUserId = selfUserId,
            onNavigateBack = onBack,
            onNavigateToWalletDetails = onWalletDetail,
            onNavigateToEditProfile = onEditProfile,
            onNavigateToTwoFactor = onTwoFactor,
        )
    }

    composable(
        route = Route.EditProfile.path,
    ) {
        val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
        EditProfileScreen(onNavigateBack = onBack)
    }

    // Because the flag is a query parameter, the bare path still matches this route; for example,
    // navigating to the path plus "?memguardPurchase=true" yields true.
    composable(
        route = "${Route.WalletDetail.path}?memguardPurchase={memguardPurchase}",
        arguments = listOf(
            navArgument("memguardPurchase") {
                type = NavType.BoolType
                defaultValue = false
            },
        ),
    ) { backStackEntry ->
        val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
        val onSupport = remember(navController) { { navController.navigateToSupport() } }
        // Query arg; false when there are no arguments.
        val memguardPurchase = backStackEntry.arguments
            ?.getBoolean("memguardPurchase")
            ?: false
        val onInvestorWalletChange = remember(navController) {
            {
                // launchSingleTop stops a second copy from stacking when the wallet change screen
                // is already on top.
                navController.navigate(Route.InvestorWalletChange.path) {
                    launchSingleTop = true
                }
            }
        }
        // Clears the whole back stack before opening Login.
        val onLogin = remember(navController) {
            {
                // With every earlier entry popped, Back from Login has no earlier destination in
                // this controller to return to.
                navController.navigate(Route.Login.path) {
                    popUpTo(0) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
        WalletDetailScreen(
            onNavigateBack = onBack,
            onNavigateToSupport = onSupport,
            forMemGuardPurchase = memguardPurchase,
            onNavigateToWalletChange = onInvestorWalletChange,
            onNavigateToSignIn = onLogin,
        )
    }

    // Uses the same pop-back callback as EditProfile and declares no arguments.
    composable(
        route = Route.TokenInfo.path,
    ) {
        val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
        TokenInfoScreen(onBack = onBack)
    }
}
