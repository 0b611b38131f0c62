/*
 * Builds the settings screen: it reads the state of SettingsViewModel and of a separate two-factor
 * view model, lays the setting sections out in one scrolling column, and turns each user action
 * into an intent sent to the matching view model. Results that are not plain state, such as
 * logout, snackbars, starting activities, downloads, activity recreation and clipboard writes,
 * come back as one-shot effects and are handled in a single collector. The logout confirmation is
 * local UI state, while the update dialog is driven entirely by view-model state.
 */
package com.raldenor.feature.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.network.model.response.investor.WalletChangeDto
import com.raldenor.core.network.model.response.investor.WalletStatusResponse
import com.raldenor.feature.investor_cabinet.ui.WalletSettingsSection
import com.raldenor.feature.settings.components.UpdateAvailableDialog
import com.raldenor.feature.settings.sections.AccountSection
import com.raldenor.feature.settings.sections.AdminSection
import com.raldenor.feature.settings.sections.AdvancedSection
import com.raldenor.feature.settings.sections.AppInfoSection
import com.raldenor.feature.settings.sections.BackgroundSection
import com.raldenor.feature.settings.sections.NetworkSection
import com.raldenor.feature.settings.sections.NodeModeSection
import com.raldenor.feature.settings.sections.NotificationsSection
import com.raldenor.feature.settings.sections.PreferencesSection
import com.raldenor.feature.settings.sections.RelaySection
import com.raldenor.feature.settings.sections.SecuritySection
import com.raldenor.feature.settings.sections.SoundsFeedbackSection
import com.raldenor.feature.settings.sections.SupportSection

/**
 * Only onNavigateBack, onNavigateToSchedule and onLogout are required; the other navigation
 * callbacks default to no-ops, and the unread counts default to 0, which hides their badges.
 * Leaving updateDownloadHandler null makes download effects do nothing.
 */
@Composable
fun SettingsScreen(
    onNavigateBack: () -> Unit,
    onNavigateToSchedule: () -> Unit,
    selfUserId: String? = null,
    onNavigateToResourceAllocation: () -> Unit = {},
    onNavigateToAdmin: () -> Unit = {},
    onNavigateToSupport: () -> Unit = {},
    onNavigateToTwoFactor: () -> Unit = {},
    onNavigateToInbox: () -> Unit = {},
    onNavigateToNotificationCenter: () -> Unit = {},
    inboxUnread: Int = 0,
    notifUnread: Int = 0,
    onLogout: () -> Unit,
    updateDownloadHandler: UpdateDownloadHandler? = null,
    viewModel: SettingsViewModel = hiltViewModel<SettingsViewModel>(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // changes made in the background show up when the screen returns. Because state is a delegated
    // property, every read goes through the State object and returns the newest value, including
    // reads inside the effect collector below.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The two-factor view model is obtained here rather than passed in. Its state feeds only the
    // security section's enabled flag.
    val twoFactorVm = androidx.hilt.navigation.compose.hiltViewModel<com.raldenor.feature.settings.twofactor.TwoFactorViewModel>()
    val twoFactorState by twoFactorVm.state.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Refresh the two-factor status each time the screen is resumed
    LaunchedEffect(lifecycleOwner) {
        // repeatOnLifecycle starts the block each time the lifecycle reaches RESUMED and cancels
        // it when it drops below. The block only sends LoadStatus, so each resume sends exactly
        // one request. Keying the effect on lifecycleOwner restarts this loop if the owner
        // changes.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            twoFactorVm.onIntent(com.raldenor.feature.settings.twofactor.TwoFactorIntent.LoadStatus)
        }
    }
    // The snackbar host state and the logout dialog flag are held with remember, not
    // rememberSaveable, so an open logout dialog closes after a configuration change or activity
    // recreation.
    val snackbarHostState = remember { SnackbarHostState() }
    var showLogoutDialog by remember { mutableStateOf(false) }
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current

    // System back navigates back
    androidx.activity.compose.BackHandler { onNavigateBack() }
    // The view and haptic feedback are shared by the dialog buttons and the update dialog so that
    // clicks give the same haptic response.
    val view = androidx.compose.ui.platform.LocalView.current
    val hapticFeedback = androidx.compose.ui.platform.LocalHapticFeedback.current

    // Collect side effects
    LaunchedEffect(Unit) {
        // Keyed on Unit, this collector starts once when the screen enters composition and handles
        // effects one at a time in arrival order. The lambdas and the context it uses are the ones
        // captured at that moment, not later recompositions' values.
        viewModel.effect.collect { effect ->
            when (effect) {
                is SettingsEffect.NavigateToLogin -> onLogout()
                is SettingsEffect.ShowSnackbar -> {
                    // showSnackbar suspends until the snackbar is dismissed or times out, so any
                    // later effect waits until then. The string is looked up at display time, so
                    // it follows the context's current locale.
                    snackbarHostState.showSnackbar(context.getString(effect.messageRes, *effect.args.toTypedArray()))
                }
                is SettingsEffect.LaunchIntent -> {
                    // FLAG_ACTIVITY_NEW_TASK is added so the start also works when the context is
                    // not an Activity. addFlags changes the intent carried by the effect itself.
                    // runCatching drops any failure, for example when no app can handle the
                    // intent, so the screen neither crashes nor shows an error.
                    runCatching { context.startActivity(effect.intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)) }
                }
                is SettingsEffect.OpenDownloadUrl -> {
                    // The version label is read from the current state when the effect arrives; if
                    // no update info is present, it is an empty string. The URL and expected size
                    // come from the effect itself.
                    updateDownloadHandler?.downloadAndInstall(
                        effect.url,
                        state.updateAvailable?.latestVersion.orEmpty(),
                        effect.expectedSizeBytes,
                    )
                }
                is SettingsEffect.RecreateActivity -> (context as? android.app.Activity)?.recreate()
                is SettingsEffect.CopyToClipboard -> {
                    // The text is wrapped in an AnnotatedString because the Compose clipboard
                    // manager takes that type. This handler is the only place where the screen
                    // writes to the clipboard.
                    clipboardManager.setText(androidx.compose.ui.text.AnnotatedString(effect.text))
                }
            }
        }
    }

    // Logout confirm dialog
    if (showLogoutDialog) {
        // Confirming closes the dialog first and then sends LogoutClicked. Navigation away does
        // not happen here: it happens only when the view model later emits NavigateToLogin, which
        // calls onLogout. Dismissing by tapping outside or pressing cancel only clears the flag.
        PNRedesignDialog(
            onDismissRequest = { showLogoutDialog = false },
            confirmButton = {
                PNRedesignButton(
                    text = androidx.compose.ui.res.stringResource(com.raldenor.core.common.R.string.settings_logout),
                    variant = PNRedesignButtonVariant.Text,
                    onClick = { com.raldenor.core.designsystem.haptic.HapticUtils.performClick(view, hapticFeedback); showLogoutDialog = false; viewModel.onIntent(SettingsIntent.LogoutClicked) }
                )
            },
            dismissButton = {
                PNRedesignButton(
                    text = androidx.compose.ui.res.stringResource(com.raldenor.core.common.R.string.common_cancel),
                    variant = PNRedesignButtonVariant.Text,
                    onClick = { com.raldenor.core.designsystem.haptic.HapticUtils.performClick(view, hapticFeedback); showLogoutDialog = false }
                )
            },
            title = { Text(stringResource(com.raldenor.core.common.R.string.settings_logout)) },
            text = { Text(stringResource(com.raldenor.core.common.R.string.settings_logout_confirm)) },
        )
    }

    // Update available dialog
    if (state.showUpdateDialog && state.updateAvailable != null) {
        // The non-null assertion is guarded by the null check in the condition. Dismissing and
        // downloading are both sent as intents, so whether the dialog closes depends on the view
        // model clearing showUpdateDialog.
        UpdateAvailableDialog(
            updateInfo = state.updateAvailable!!,
            onDismiss = { viewModel.onIntent(SettingsIntent.DismissUpdateDialog) },
            onDownload = { viewModel.onIntent(SettingsIntent.DownloadUpdate) },
            view = view,
            hapticFeedback = hapticFeedback,
        )
    }

    // The scaffold supplies content padding for the top bar and snackbar host. That padding is
    // passed through sanitizedPaddingValues before the column uses it.
    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = androidx.compose.ui.res.stringResource(com.raldenor.core.common.R.string.topbar_menu_settings),
                selfUserId = selfUserId,
                onBackClick = onNavigateBack,
                actions = {
                    IconButton(onClick = onNavigateToInbox) {
                        // The badge is shown only for a positive count. For example, inboxUnread =
                        // 3 shows "3", while 0 or a negative value shows the bare icon. The icons
                        // have no content description.
                        BadgedBox(badge = { if (inboxUnread > 0) Badge { Text(inboxUnread.toString()) } }) {
                            Icon(Icons.Outlined.Email, contentDescription = null)
                        }
                    }
                    IconButton(onClick = onNavigateToNotificationCenter) {
                        // The notification-center badge follows the same rule as the inbox badge,
                        // but uses notifUnread.
                        BadgedBox(badge = { if (notifUnread > 0) Badge { Text(notifUnread.toString()) } }) {
                            Icon(Icons.Outlined.Notifications, contentDescription = null)
                        }
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding.sanitizedPaddingValues())
                .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal)
                .verticalScroll(rememberScrollState()),
        ) {
            // totpEnabled comes from the two-factor view model, which is refreshed on each resume,
            // not from the settings state.
            SecuritySection(
              onNavigateToTwoFactor = onNavigateToTwoFactor,
              totpEnabled = twoFactorState.isEnabled,
            )

            // Each section is separated by a 24 dp spacer. The spacer before the admin section
            // sits inside its condition, so no extra gap appears when that section is hidden.
            Spacer(Modifier.height(24.dp))

            // The theme and locale shown here are read from state. Changes are only sent as
            // intents, so the UI updates once the view model publishes new state or emits
            // RecreateActivity.
            PreferencesSection(
                themeMode = state.themeMode,
                selectedLocale = state.selectedLocale,
                onThemeModeChange = { viewModel.onIntent(SettingsIntent.ChangeThemeMode(it)) },
                onLocaleChange = { viewModel.onIntent(SettingsIntent.ChangeLanguage(it)) },
            )

            Spacer(Modifier.height(24.dp))

            // A wallet object is built only while a change is pending; otherwise null is passed.
            // It always marks the change pending, and a missing pending address falls back to an
            // empty string. The current address is passed separately, so it shows whether or not a
            // change is pending.
            WalletSettingsSection(
              walletStatus = if (state.walletPending) WalletStatusResponse(
                currentAddress = state.walletAddress,
                pending = true,
                change = WalletChangeDto(newAddress = state.walletPendingAddress ?: "", freezeUntil = state.walletFreezeUntil),
              ) else null,
              currentWalletAddress = state.walletAddress,
              isLoading = state.walletLoading,
              error = state.walletError,
              onRequestChange = { viewModel.requestWalletChange(it) },
              onCancelChange = { viewModel.cancelWalletChange() },
              onClearError = { viewModel.clearWalletError() },
            )

            Spacer(Modifier.height(24.dp))

            // Every toggle goes through onIntent. The referral callback forwards a field and its
            // new value together, so a single intent type covers all referral notification
            // options.
            NotificationsSection(
                notificationsEnabled = state.notificationsEnabled,
                autoStartNode = state.autoStartNode,
                onNotificationsChange = { viewModel.onIntent(SettingsIntent.ToggleNotifications(it)) },
                onAutoStartChange = { viewModel.onIntent(SettingsIntent.ToggleAutoStart(it)) },
                messengerNotificationsEnabled = state.messengerNotificationsEnabled,
                onMessengerNotificationsChange = { viewModel.onIntent(SettingsIntent.ToggleMessengerNotifications(it)) },
                referralNotifPrefs = state.referralNotifPrefs,
                onReferralNotifChange = { field, v -> viewModel.onIntent(SettingsIntent.ToggleReferralNotif(field, v)) },
                onEarningDigestModeChange = { viewModel.onIntent(SettingsIntent.ChangeEarningDigestMode(it)) },
            )

            Spacer(Modifier.height(24.dp))

            // Generating and copying the API key are requested as intents. isGenerating reflects
            // the view model's progress flag, and the screen's actual clipboard write happens only
            // when a CopyToClipboard effect arrives.
            NodeModeSection(
                currentMode = state.nodeMode,
                apiKey = state.nodeApiKey,
                isGenerating = state.isGeneratingApiKey,
                onModeChange = { viewModel.onIntent(SettingsIntent.ChangeNodeMode(it)) },
                onGenerateApiKey = { viewModel.onIntent(SettingsIntent.GenerateApiKey) },
                onCopyApiKey = { viewModel.onIntent(SettingsIntent.CopyApiKey) },
            )

            Spacer(Modifier.height(24.dp))

            // All network values, including the trusted SSID list, the current SSID and the work
            // schedule bounds, are read from state. Adding or removing an SSID or changing a limit
            // is sent as an intent, and nothing is changed locally.
            NetworkSection(
                wifiLossBehavior = state.wifiLossBehavior,
                networkNotifications = state.networkNotifications,
                mobileDataLimitMb = state.mobileDataLimitMb,
                trustedSsids = state.trustedSsids,
                workScheduleEnabled = state.workScheduleEnabled,
                workScheduleStart = state.workScheduleStart,
                workScheduleEnd = state.workScheduleEnd,
                onWifiLossBehaviorChange = { viewModel.onIntent(SettingsIntent.ChangeWifiLossBehavior(it)) },
                onNetworkNotificationsChange = { viewModel.onIntent(SettingsIntent.ToggleNetworkNotifications(it)) },
                onMobileDataLimitChange = { viewModel.onIntent(SettingsIntent.ChangeMobileDataLimit(it)) },
                onRemoveTrustedSsid = { viewModel.onIntent(SettingsIntent.RemoveTrustedSsid(it)) },
                onWorkScheduleToggle = { viewModel.onIntent(SettingsIntent.ToggleWorkSchedule(it)) },
                onWorkScheduleStartChange = { viewModel.onIntent(SettingsIntent.SetWorkScheduleStart(it)) },
                onWorkScheduleEndChange = { viewModel.onIntent(SettingsIntent.SetWorkScheduleEnd(it)) },
                currentSsid = state.currentSsid,
                onAddTrustedSsid = { viewModel.onIntent(SettingsIntent.AddTrustedSsid(it)) },
            )

            Spacer(Modifier.height(24.dp))

            // The relay toggle and bandwidth limit follow the same pattern: displayed values come
            // from state, and changes go out as intents.
            RelaySection(
                relayEnabled = state.relayEnabled,
                relayBandwidthLimitMb = state.relayBandwidthLimitMb,
                onToggleRelay = { viewModel.onIntent(SettingsIntent.ToggleRelay(it)) },
                onRelayBandwidthChange = { viewModel.onIntent(SettingsIntent.ChangeRelayBandwidth(it)) },
            )

            Spacer(Modifier.height(24.dp))

            // The silent-mode and haptic switches only send intents. The buttons on this screen
            // call HapticUtils.performClick directly, regardless of what this section shows.
            SoundsFeedbackSection(
                silentMode = state.silentMode,
                hapticEnabled = state.hapticEnabled,
                onSilentModeChange = { viewModel.onIntent(SettingsIntent.ToggleSilentMode(it)) },
                onHapticChange = { viewModel.onIntent(SettingsIntent.ToggleHaptic(it)) },
            )

            Spacer(Modifier.height(24.dp))

            // The advanced section only navigates elsewhere and has no view-model wiring.
            AdvancedSection(
                onNavigateToSchedule = onNavigateToSchedule,
                onNavigateToResourceAllocation = onNavigateToResourceAllocation,
            )

            Spacer(Modifier.height(24.dp))

            // The battery fix and OEM settings buttons send intents. Any activity they start
            // reaches the screen as a LaunchIntent effect, which goes through the new-task and
            // runCatching handling above.
            BackgroundSection(
                isWsConnected = state.isWsConnected,
                isBatteryOptimized = state.isBatteryOptimized,
                isAggressiveOem = state.isAggressiveOem,
                oemManufacturer = state.oemManufacturer,
                oemSteps = state.oemSteps,
                onFixBattery = { viewModel.onIntent(SettingsIntent.FixBatteryOptimization) },
                onOpenOemSettings = { viewModel.onIntent(SettingsIntent.OpenOemSettings) },
            )

            Spacer(Modifier.height(24.dp))

            // Support is pure navigation through the supplied callback.
            SupportSection(
                onNavigateToSupport = onNavigateToSupport,
            )

            Spacer(Modifier.height(24.dp))

            // Checking for updates, copying the node ID and copying the server address are
            // intents. An available update appears through showUpdateDialog and updateAvailable in
            // state, which opens the dialog above.
            AppInfoSection(
                appVersion = state.appVersion,
                nodeId = state.nodeId,
                localIpAddress = state.localIpAddress,
                serverPort = state.serverPort,
                isServerRunning = state.isServerRunning,
                isCheckingUpdate = state.isCheckingUpdate,
                onCheckForUpdates = { viewModel.onIntent(SettingsIntent.CheckForUpdates) },
                onCopyNodeId = { viewModel.onIntent(SettingsIntent.CopyNodeId) },
                onCopyServerAddress = { viewModel.onIntent(SettingsIntent.CopyServerAddress) },
            )

            // The admin section and its spacer are composed only for admins, so isAdmin is always
            // true when passed to the section.
            if (state.isAdmin) {
                Spacer(Modifier.height(24.dp))
                AdminSection(
                    isAdmin = state.isAdmin,
                    onNavigateToAdmin = onNavigateToAdmin,
                )
            }

            Spacer(Modifier.height(24.dp))

            // Tapping logout here only opens the local confirmation dialog. The logout intent is
            // sent only from that dialog's confirm button.
            AccountSection(
                isLoading = state.isLoading,
                onLogoutClick = { showLogoutDialog = true },
            )
        }
    }
}
