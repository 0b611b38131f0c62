/*
 * Registers the admin area's four Compose Navigation destinations and provides NavController
 * helpers that open them. Each navigateTo helper fills the matching route pattern's placeholder
 * with the given id, and the NavGraphBuilder functions register those patterns so the concrete
 * path reaches the right screen. The graph functions take callbacks instead of a NavController, so
 * the host decides what back and detail actions do.
 */
package com.raldenor.feature.admin.navigation

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.composable
import com.raldenor.feature.admin.AdminScreen
import com.raldenor.feature.admin.screens.NodeDetailsScreen
import com.raldenor.feature.admin.screens.TaskDetailsScreen
import com.raldenor.feature.admin.screens.UserDetailsScreen

const val ADMIN_ROUTE = "admin"
/**
 * Each placeholder in braces must match the navArgument name declared below; for example
 * "admin/user/42" sets userId to "42".
 */
const val USER_DETAILS_ROUTE = "admin/user/{userId}"
const val NODE_DETAILS_ROUTE = "admin/node/{nodeId}"
const val TASK_DETAILS_ROUTE = "admin/task/{taskId}"

fun NavController.navigateToAdmin(navOptions: NavOptions? = null) {
    navigate(ADMIN_ROUTE, navOptions)
}

fun NavController.navigateToUserDetails(userId: String) {
    // The id is inserted unchanged, so it must form a single path segment to match
    // USER_DETAILS_ROUTE.
    navigate("admin/user/$userId")
}

fun NavController.navigateToNodeDetails(nodeId: String) {
    navigate("admin/node/$nodeId")
}

fun NavController.navigateToTaskDetails(taskId: String) {
    navigate("admin/task/$taskId")
}

fun NavGraphBuilder.adminScreen(
    onNavigateBack: () -> Unit,
    onShowUserDetails: (String) -> Unit = {},
    onShowNodeDetails: (String) -> Unit = {},
    onShowTaskDetails: (String) -> Unit = {}
) {
    composable(route = ADMIN_ROUTE) {
        AdminScreen(
            onNavigateBack = onNavigateBack,
            onShowUserDetails = onShowUserDetails,
            onShowNodeDetails = onShowNodeDetails,
            onShowTaskDetails = onShowTaskDetails
        )
    }
}

fun NavGraphBuilder.userDetailsScreen(
    onNavigateBack: () -> Unit,
    onNavigateToInbox: (String) -> Unit = {}
) {
    composable(
        route = USER_DETAILS_ROUTE,
        arguments = listOf(
            navArgument("userId") { type = NavType.StringType }
        )
    ) {
        UserDetailsScreen(
            onNavigateBack = onNavigateBack,
            onNavigateToChat = onNavigateToInbox
        )
    }
}

fun NavGraphBuilder.nodeDetailsScreen(onNavigateBack: () -> Unit) {
    composable(
        route = NODE_DETAILS_ROUTE,
        arguments = listOf(
            navArgument("nodeId") { type = NavType.StringType }
        )
    ) {
        NodeDetailsScreen(onNavigateBack = onNavigateBack)
    }
}

fun NavGraphBuilder.taskDetailsScreen(onNavigateBack: () -> Unit) {
    composable(
        route = TASK_DETAILS_ROUTE,
        arguments = listOf(
            navArgument("taskId") { type = NavType.StringType }
        )
    ) {
        TaskDetailsScreen(onNavigateBack = onNavigateBack)
    }
}
