/*
 * Registers the settings-area destinations on a navigation graph and wires each screen's callbacks
 * to the shared NavHostController. Settings acts as the hub: its callbacks push other routes,
 * while the two-factor and schedule screens it opens can only pop back. Unread counts, the user id
 * and the update handler pass through to SettingsScreen unchanged.
 */
package com.raldenor.app.navigation.graphs

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.raldenor.app.navigation.Route
import com.raldenor.feature.schedule.ScheduleScreen
import com.raldenor.feature.settings.SettingsScreen
import com.raldenor.feature.settings.UpdateDownloadHandler
import com.raldenor.feature.settings.twofactor.TwoFactorScreen
import com.raldenor.feature.support.navigateToSupport

/**
 * The counts default to 0 and selfUserId to null, so callers lacking them can still build the
 * graph; updateDownloadHandler has no default and may be null.
 */
fun NavGraphBuilder.settingsGraph(
    navController: NavHostController,
    updateDownloadHandler: UpdateDownloadHandler?,
    inboxUnread: Int = 0,
    notifUnread: Int = 0,
    selfUserId: String? = null,
) {
    composable(Route.Settings.path) {
        // launchSingleTop on the inbox and notification routes stops repeated taps from stacking
        // duplicates when that route is already on top; other routes push a new entry each time.
        SettingsScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToSchedule  = { navController.navigate(Route.Schedule.path) },
            selfUserId            = selfUserId,
            onNavigateToResourceAllocation = { navController.navigate(Route.ResourceAllocation.path) },
            onNavigateToAdmin     = { navController.navigate(Route.Admin.path) },
            onNavigateToSupport   = { navController.navigateToSupport() },
            onNavigateToTwoFactor = { navController.navigate(Route.TwoFactor.path) },
            onNavigateToInbox     = { navController.navigate(Route.Inbox.path) { launchSingleTop = true } },
            onNavigateToNotificationCenter = { navController.navigate(Route.NotificationCenter.path) { launchSingleTop = true } },
            inboxUnread         = inboxUnread,
            notifUnread         = notifUnread,
            // Logging out clears the whole back stack before showing the login screen.
            onLogout            = { navController.navigate(Route.Login.path) { popUpTo(0) { inclusive = true } } },
            updateDownloadHandler = updateDownloadHandler,
        )
    }

    // Only back is wired, so leaving returns to the previous back-stack entry.
    composable(Route.TwoFactor.path) {
        TwoFactorScreen(onNavigateBack = { navController.popBackStack() })
    }

    composable(Route.Schedule.path) {
        ScheduleScreen(
            onNavigateBack = { navController.popBackStack() },
        )
    }
}
