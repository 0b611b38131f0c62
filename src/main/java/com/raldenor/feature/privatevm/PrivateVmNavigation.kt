/*
 * Adds the Private VM screens to a Compose navigation graph and gives each screen callbacks built
 * on the given NavController. The list opens details by guest id, and details opens the UFW wizard
 * and history with that same id. Every back action pops the back stack.
 */
package com.raldenor.feature.privatevm

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

/**
 * Registers the Private VM destinations: VM list, VM details,
 * UFW wizard and UFW history. The latter three take a "guest_id" argument.
 */
fun NavGraphBuilder.registerPrivateVmDestinations(navController: NavController) {
    composable("private_vm/list") {
        VMListScreen(
            onNavigateToDetails = { id -> navController.navigate(PrivateVmRoutes.details(id)) },
            onNavigateBack = { navController.popBackStack() }
        )
    }
    // The path built by PrivateVmRoutes.details must match this pattern, or navigating from the
    // list finds no destination.
    composable(
        route = "private_vm/details/{guest_id}",
        arguments = listOf(navArgument("guest_id") { type = NavType.StringType })
    ) { backStackEntry ->
        val id = backStackEntry.arguments?.getString("guest_id").orEmpty()
        VMDetailsScreen(
            guestId = id,
            onBack = { navController.popBackStack() },
            onOpenUfwWizard = { navController.navigate(PrivateVmRoutes.ufwWizard(id)) },
            onOpenUfwHistory = { navController.navigate(PrivateVmRoutes.ufwHistory(id)) }
        )
    }
    // The wizard and history routes repeat the same string argument extraction, so renaming
    // guest_id means changing it in every route.
    composable(
        route = "private_vm/ufw/wizard/{guest_id}",
        arguments = listOf(navArgument("guest_id") { type = NavType.StringType })
    ) { backStackEntry ->
        val id = backStackEntry.arguments?.getString("guest_id").orEmpty()
        UfwWizardScreen(
            guestId = id,
            onNavigateBack = { navController.popBackStack() }
        )
    }
    composable(
        route = "private_vm/ufw/history/{guest_id}",
        arguments = listOf(navArgument("guest_id") { type = NavType.StringType })
    ) { backStackEntry ->
        val id = backStackEntry.arguments?.getString("guest_id").orEmpty()
        UfwHistoryScreen(
            guestId = id,
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
