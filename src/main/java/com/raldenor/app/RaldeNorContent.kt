package com.raldenor.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raldenor.app.navigation.RaldeNorNavHost
import com.raldenor.core.common.messaging.BannerItem
import com.raldenor.core.common.model.InAppMessage
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.designsystem.component.InAppBannerOverlay
import com.raldenor.core.designsystem.component.InAppMessageOverlay
import com.raldenor.feature.settings.UpdateDownloadHandler

/**
 * MainActivity's content: the nav host once the start destination is known, with the timed
 * banner and the admin in-app messages drawn over it. Banner taps and message buttons go through
 * the activity's action-URL handling, so deep links and internal routes both work.
 */
@Composable
internal fun raldeNorContent(
    activity: MainActivity,
    updateDownloadHandler: UpdateDownloadHandler,
    selfUserId: String?,
    startDestination: String?,
    themeMode: ThemeMode,
    navBadges: UnifiedNavBadges,
    bannerData: BannerItem?,
    messages: List<InAppMessage>,
) {
    // Null until the preferences have been read; the splash theme stays visible meanwhile.
    if (startDestination == null) return
    // The first destination stays the nav host's start for its life: a role or node mode saved
    // later is reached by the screens' own navigation, not by rebuilding the graph at a new home.
    val firstStartDestination = remember { startDestination }
    val viewModel = activity.viewModel
    Box(modifier = Modifier.fillMaxSize()) {
        RaldeNorNavHost(
            updateDownloadHandler = updateDownloadHandler,
            startDestination = firstStartDestination,
            navigationEvents = viewModel.navigationEvent,
            themeMode = themeMode,
            badges = navBadges,
            selfUserId = selfUserId,
            onThemeClick = viewModel::cycleThemeMode,
            onThemeModeSelect = viewModel::setThemeMode,
            onRefreshBadges = viewModel::refreshNavBadges,
            onPostLogin = {
                activity.messagingConnectionManager.onLogin()
                viewModel.applyBackendLocaleAfterLogin()
                activity.messageViewModel.refresh()
            },
        )
        if (bannerData != null) {
            InAppBannerOverlay(
                item = bannerData,
                onDismiss = { activity.bannerManager.dismiss() },
                onTap = { deepLink ->
                    activity.bannerManager.dismiss()
                    activity.handleActionUrl(deepLink)
                },
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPadding(),
            )
        }
        InAppMessageOverlay(
            messages = messages,
            onDismiss = activity.messageViewModel::dismissMessage,
            onPrimaryAction = { id, url -> activity.handleActionUrl(activity.messageViewModel.onPrimaryAction(id, url)) },
            onSecondaryAction = { id, url -> activity.handleActionUrl(activity.messageViewModel.onSecondaryAction(id, url)) },
            onAutoClose = activity.messageViewModel::autoCloseMessage,
        )
    }
}
