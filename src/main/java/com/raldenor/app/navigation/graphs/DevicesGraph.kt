/*
 * Registers the device destinations on a navigation graph builder and wires each screen's
 * callbacks to the shared NavHostController. The device list moves forward by building detail and
 * pairing paths from Route. Back and pairing success both pop the back stack. Each destination
 * reads its arguments from its back stack entry: detail needs a string id, and pairing takes an
 * optional code.
 */
package com.raldenor.app.navigation.graphs

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.raldenor.app.navigation.Route
import com.raldenor.feature.devices.DeviceDetailScreen
import com.raldenor.feature.devices.DevicePairingScreen
import com.raldenor.feature.devices.MyDevicesScreen

fun NavGraphBuilder.devicesGraph(navController: NavHostController) {
    composable(Route.MyDevices.path) {
        MyDevicesScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToDevice = { deviceId -> navController.navigate(Route.DeviceDetail.createPath(deviceId)) },
            onNavigateToPairing = { navController.navigate(Route.DevicePairing.createPath()) }
        )
    }
    composable(
        route = Route.DeviceDetail.path,
        arguments = listOf(navArgument("deviceId") { type = NavType.StringType })
    ) { backStackEntry ->
        // Render only when the deviceId argument is present.
        backStackEntry.arguments?.getString("deviceId")?.let { deviceId ->
            DeviceDetailScreen(
                deviceId = deviceId,
                onNavigateBack = { navController.popBackStack() },
            )
        }
    }
    // The code argument is nullable with a null default, so the pairing route opens with or
    // without a code, and the screen then gets null as initialCode.
    composable(
        route = Route.DevicePairing.path,
        arguments = listOf(navArgument("code") { type = NavType.StringType; nullable = true; defaultValue = null }),
    ) { backStackEntry ->
        val code = backStackEntry.arguments?.getString("code")
        // Success only pops, so the user returns to whichever entry opened pairing, for example
        // the device list.
        DevicePairingScreen(
            initialCode = code,
            onNavigateBack = { navController.popBackStack() },
            onPairingSuccess = { navController.popBackStack() }
        )
    }
}
