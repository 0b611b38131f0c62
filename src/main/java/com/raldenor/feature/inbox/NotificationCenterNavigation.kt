package com.raldenor.feature.inbox

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable

/** Navigation route for notification center. */
const val NOTIFICATION_CENTER_ROUTE = "notification_center"

/** Navigate to the notification center screen. */
fun NavController.navigateToNotificationCenter(navOptions: NavOptions? = null) {
    // With null navOptions, the NavController's default navigation behaviour applies.
    navigate(NOTIFICATION_CENTER_ROUTE, navOptions)
}

/** Register notification center destination in the app's NavHost. */
fun NavGraphBuilder.notificationCenterScreen(onBackClick: () -> Unit) {
    // This route must match the one navigateToNotificationCenter navigates to.
    composable(route = NOTIFICATION_CENTER_ROUTE) {
        NotificationCenterScreen(onBackClick = onBackClick)
    }
}
