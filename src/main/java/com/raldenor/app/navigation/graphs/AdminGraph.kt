/*
 * Adds the admin destinations to a navigation graph: the admin screen plus user, node and task
 * detail screens. All of them share the given NavHostController. Every back action pops the back
 * stack, and moves into a detail screen go through the feature module's navigate extensions.
 */
package com.raldenor.app.navigation.graphs

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.raldenor.app.navigation.Route
import com.raldenor.feature.admin.AdminScreen
import com.raldenor.feature.admin.navigation.navigateToNodeDetails
import com.raldenor.feature.admin.navigation.navigateToTaskDetails
import com.raldenor.feature.admin.navigation.navigateToUserDetails
import com.raldenor.feature.admin.navigation.nodeDetailsScreen
import com.raldenor.feature.admin.navigation.taskDetailsScreen
import com.raldenor.feature.admin.navigation.userDetailsScreen

fun NavGraphBuilder.adminGraph(navController: NavHostController) {
    // The admin screen passes the chosen id straight to the matching detail navigation.
    composable(Route.Admin.path) {
        AdminScreen(
            onNavigateBack = { navController.popBackStack() },
            onShowUserDetails = { userId -> navController.navigateToUserDetails(userId) },
            onShowNodeDetails = { nodeId -> navController.navigateToNodeDetails(nodeId) },
            onShowTaskDetails = { taskId -> navController.navigateToTaskDetails(taskId) }
        )
    }
    userDetailsScreen(
        onNavigateBack = { navController.popBackStack() },
        onNavigateToInbox = { userId -> navController.navigate("${Route.Inbox.path}?startDmUserId=$userId") },
    )
    nodeDetailsScreen(onNavigateBack = { navController.popBackStack() })
    taskDetailsScreen(onNavigateBack = { navController.popBackStack() })
}
