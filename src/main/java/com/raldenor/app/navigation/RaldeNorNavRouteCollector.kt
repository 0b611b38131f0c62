/*
 * Collects route strings from a flow and navigates to each one, reusing a matching top destination
 * and logging, rather than throwing, when no destination matches the route.
 */
package com.raldenor.app.navigation

import android.util.Log
import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector

internal class RaldeNorNavRouteCollector(
    private val navController: NavHostController
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        try {
            navController.navigate(value) { launchSingleTop = true }
        } catch (e: IllegalArgumentException) {
            Log.w("RaldeNorNav", "Navigation event ignored: no destination for route $value", e)
        }
    }
}
