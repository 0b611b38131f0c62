/*
 * Drives MainActivity's start-up state: the start route comes from four preference flows combined
 * with the login state, theme and haptic settings are exposed as StateFlows, and route strings are
 * handed out once through a channel. On creation the ViewModel reapplies the saved locale,
 * registers the device and then reconciles the locale with the backend preference, runs the node
 * autostart check and reports its outcome. Badge counts live in one StateFlow that
 * refreshNavBadges replaces from the network and that incoming chat messages bump between
 * refreshes. The top-level helpers keep the decision rules as plain functions outside the
 * ViewModel.
 */
package com.raldenor.app

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.app.autostart.AutostartGuard
import com.raldenor.app.autostart.AutostartResult
import com.raldenor.app.navigation.Route
import com.raldenor.app.service.NodeForegroundService
import com.raldenor.core.common.locale.LocaleManager
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.network.api.AutostartEventDto
import com.raldenor.core.network.api.ClientEventsApi
import com.raldenor.core.network.api.InboxApi
import com.raldenor.core.network.api.LocaleEventDto
import com.raldenor.core.network.api.MessagingApi
import com.raldenor.core.network.api.NavApi
import com.raldenor.core.network.api.RegisterUserDeviceRequest
import com.raldenor.core.network.api.UserDeviceApi
import com.raldenor.core.network.auth.DeviceIdProvider
import com.raldenor.domain.device.service.NodeServiceController
import com.raldenor.feature.inbox.MessagingWebSocketClient
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * A blank backend value or "system" means follow the device. Examples: ("system", "de") gives
 * Clear, (null, null) gives None, ("fr", "de") or ("fr", null) gives Apply("fr"), and ("de", "de")
 * gives None.
 */
internal fun backendLocaleAction(
    backendLang: String?,
    localCode: String?,
): BackendLocaleAction {
    return when {
        backendLang.isNullOrBlank() || backendLang == "system" ->
            if (localCode != null) BackendLocaleAction.Clear else BackendLocaleAction.None
        // This branch is reached only with a non-blank, non-system backend value, so Apply never
        // carries a blank code.
        backendLang != localCode -> BackendLocaleAction.Apply(backendLang)
        else -> BackendLocaleAction.None
    }
}

/**
 * Runs block and turns only an IOException into a failed Result; any other exception escapes to
 * the caller.
 */
internal suspend fun <T> runNavBadgeNetworkRefresh(
    block: suspend () -> T,
): Result<T> = try {
    Result.success(block())
} catch (cancellation: CancellationException) {
    // Cancellation is rethrown so that the coroutine still stops instead of yielding a Result.
    throw cancellation
} catch (error: IOException) {
    Result.failure(error)
}

/**
 * Resolve where the user should land when the app starts.
 */
internal fun resolveAppStartDestination(
    onboardingCompleted: Boolean,
    loggedIn: Boolean,
    roleSelected: Boolean,
    exchangeEntryActorId: String?,
    currentActorId: String?,
    selectedRoleRoute: String,
): String = when {
    // Cases are tried in order, so a user who has not onboarded or is logged out never reaches the
    // exchange or role routes.
    !onboardingCompleted -> Route.Onboarding.path
    !loggedIn -> Route.Login.path
    // This check comes before role selection, so the stored exchange entry actor lands on exchange
    // orders even without a selected role; any other logged-in actor falls through.
    !exchangeEntryActorId.isNullOrBlank() && exchangeEntryActorId == currentActorId -> {
        Route.ExchangeOrders.path
    }
    !roleSelected -> Route.RoleSelection.path
    else -> selectedRoleRoute
}

/**
 * ViewModel scoped to MainActivity: theme, start destination, one-shot
 * navigation events, navigation badges, backend locale hydration and
 * node autostart checks on cold start and on resume.
 */
@HiltViewModel
class MainActivityViewModel @Inject constructor(
    private val userPreferences: UserPreferences,
    private val securityPreferences: SecurityPreferences,
    private val navApi: NavApi,
    private val messagingApi: MessagingApi,
    private val inboxApi: InboxApi,
    private val messagingWsClient: MessagingWebSocketClient,
    private val userDeviceApi: UserDeviceApi,
    private val deviceIdProvider: DeviceIdProvider,
    private val localeManager: LocaleManager,
    private val nodeServiceController: NodeServiceController,
    private val autostartGuard: AutostartGuard,
    private val clientEventsApi: ClientEventsApi,
) : ViewModel() {

    /**
     * Set while a badge refresh runs, so overlapping refreshNavBadges calls return at once instead
     * of stacking requests.
     */
    private val badgeRefreshInFlight = AtomicBoolean(false)
    /**
     * Holds the latest badge counts; a refresh replaces it whole, and an incoming message copies
     * it with a bumped messenger count.
     */
    private val _navBadges = MutableStateFlow(UnifiedNavBadges())
    val navBadges: StateFlow<UnifiedNavBadges> = _navBadges

    /**
     * Read from security preferences on every access, not cached.
     */
    val selfUserId: String?
        get() = securityPreferences.getUserId()

    /**
     * Keeps the preference flow collected for 5 seconds after the last subscriber leaves, and
     * reports SYSTEM until the first value arrives.
     */
    val themeMode: StateFlow<ThemeMode> = userPreferences.themeMode
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ThemeMode.SYSTEM)

    // Haptic feedback preference
    val isHapticEnabled: StateFlow<Boolean> = userPreferences.hapticEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    // Determine start destination based on auth state + preferences
    val startDestination: StateFlow<String?> = combine(
        userPreferences.isOnboardingCompleted,
        userPreferences.isRoleSelected,
        userPreferences.nodeMode,
        userPreferences.exchangeEntryActorId
    ) { onboardingCompleted, roleSelected, nodeMode, exchangeEntryActorId ->
        val isLoggedIn = onboardingCompleted && securityPreferences.isLoggedIn()
        // Login state and user id come from plain calls, so they are re-read only when one of the
        // four preference flows emits. A user counts as logged in only after onboarding. Until the
        // first combination the flow holds null.
        resolveAppStartDestination(
            onboardingCompleted = onboardingCompleted,
            loggedIn = isLoggedIn,
            roleSelected = roleSelected,
            exchangeEntryActorId = exchangeEntryActorId,
            currentActorId = if (isLoggedIn && !exchangeEntryActorId.isNullOrBlank()) {
                securityPreferences.getUserId()
            } else {
                null
            },
            selectedRoleRoute = nodeModeToRoute(nodeMode)
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // One-shot navigation events
    private val _navigationEvent = Channel<String>(Channel.BUFFERED)
    /**
     * Each route goes to one collector. Routes sent while nobody collects wait in the buffer, and
     * send suspends once the buffer is full.
     */
    val navigationEvent: Flow<String> = _navigationEvent.receiveAsFlow()

    private companion object {
        const val TAG = "MainActivityVM"
    }

    /**
     * The launches below run concurrently in viewModelScope and are cancelled with the ViewModel;
     * only the locale reapplication runs synchronously during construction.
     */
    init {
        // Re-apply the locale saved on this device.
        localeManager.applyPersistedLocale()

        // Register this device with the backend, then hydrate the locale from it.
        viewModelScope.launch {
            // Logged-out users skip both device registration and locale hydration here.
            if (securityPreferences.isLoggedIn()) {
                try {
                    userDeviceApi.registerDevice(
                        RegisterUserDeviceRequest(
                            deviceFingerprint = deviceIdProvider.getDeviceFingerprint(),
                            deviceName = deviceIdProvider.getDeviceName(),
                            deviceModel = android.os.Build.MODEL,
                            osVersion = android.os.Build.VERSION.RELEASE,
                            appVersionCode = 673
                        )
                    )
                } catch (e: Exception) {
                    // A failed registration is logged, not rethrown, so hydration below still
                    // runs.
                    if (e !is kotlinx.coroutines.CancellationException) {
                        Log.w(TAG, "Failed to register user device", e)
                    }
                }
                hydrateLocaleFromBackend()
            }
        }
        viewModelScope.launch {
            // Snapshot the service state before the check so the telemetry
            // can tell a real start from a no-op.
            val wasRunning = NodeForegroundService.isRunning
            try {
                // startupTrigger = true marks the cold-start check; the resume path passes false.
                val result = autostartGuard.checkAndStart(startupTrigger = true)
                when (result) {
                    is AutostartResult.Started ->
                        Log.i(TAG, "KB#2202: cold-start autostart — NodeForegroundService launching")
                    is AutostartResult.Skipped ->
                        Log.d(TAG, "KB#2202: cold-start autostart skipped — ${result.reason}")
                    is AutostartResult.Debounced -> { /* no-op */ }
                }
                // Report the outcome to the backend.
                emitAutostartEvent("cold_start", result, wasRunning)
            } catch (e: Exception) {
                if (e !is kotlinx.coroutines.CancellationException) {
                    Log.w(TAG, "KB#2202: cold-start autostart failed", e)
                }
                // A failure still produces a report, with a null result and the exception message
                // as the error reason.
                emitAutostartEvent("cold_start", null, wasRunning, errorMessage = e.message)
            }
        }
        // Report saved vs. applied locale on launch.
        viewModelScope.launch {
            // This is not ordered after the hydration launched above, so the reported saved locale
            // may be the one from before the backend preference is applied.
            emitLocaleEvent("cold_start")
        }

        // Bump the messenger badge when another user sends a message.
        viewModelScope.launch {
            // The user id is read for each event, so a login after collection starts is seen.
            // While it is null, no message bumps the badge.
            messagingWsClient.events.collect { event ->
                val selfId = securityPreferences.getUserId()
                // Only message.created events count. The sender id is read from the map nested
                // under payload, and a missing or non-map value leaves the badge unchanged.
                if (event.event == "message.created" && selfId != null) {
                    val senderId = (event.payload["payload"] as? Map<*, *>)
                        ?.get("sender_id")?.toString()
                    if (senderId != null && senderId != selfId) {
                        // This is a local bump only; the next successful refreshNavBadges replaces
                        // it with server counts.
                        _navBadges.value = _navBadges.value.copy(
                            messengerUnread = (_navBadges.value.messengerUnread + 1)
                        )
                    }
                }
            }
        }
    }

    /** Post a one-time navigation event. */
    fun navigateTo(route: String) {
        // Sending in a coroutine keeps navigateTo non-blocking even when the channel buffer is
        // full.
        viewModelScope.launch {
            _navigationEvent.send(route)
        }
    }

    /** Apply the backend locale preference once the user is logged in. */
    fun applyBackendLocaleAfterLogin() {
        viewModelScope.launch {
            // Does nothing if the login state is still false when the coroutine runs.
            if (securityPreferences.isLoggedIn()) {
                hydrateLocaleFromBackend()
            }
        }
    }

    /**
     * Fetch the backend language preference and apply it to [LocaleManager],
     * clear the local override, or leave it unchanged, as decided by
     * [backendLocaleAction]. Failures other than cancellation are logged
     * and swallowed.
     */
    private suspend fun hydrateLocaleFromBackend() {
        try {
            val response = userDeviceApi.getPreferences()
            // A non-success HTTP response leaves the local locale untouched and is not logged.
            if (!response.isSuccessful) return
            val backendLang = response.body()?.language
            // Null when no local override is stored, which backendLocaleAction treats as following
            // the system.
            val localLang = localeManager.getSelectedLocale()?.code
            when (val action = backendLocaleAction(backendLang, localLang)) {
                is BackendLocaleAction.Apply -> {
                    val target = localeManager.findLocaleByCode(action.code)
                    // A backend code that LocaleManager does not know is ignored without logging.
                    if (target != null) {
                        localeManager.setLocale(target)
                        Log.i(TAG, "Backend preference=${action.code} applied (was: ${localLang ?: "system"})")
                    }
                }
                is BackendLocaleAction.Clear -> {
                    // Backend asks for the system locale: drop the local override.
                    localeManager.clearLocale()
                    Log.i(TAG, "Backend preference=system, cleared local override ($localLang)")
                }
                is BackendLocaleAction.None -> { /* no-op */ }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so that a cancelled caller stops; every other error ends
            // hydration with a warning.
            if (e is kotlinx.coroutines.CancellationException) throw e
            Log.w(TAG, "Failed to hydrate locale from backend", e)
        }
    }

    /**
     * Re-run the autostart check when the app returns to the foreground
     * and report the outcome to the backend.
     */
    fun checkNodeAutoStartOnResume() {
        viewModelScope.launch {
            // Snapshot the service state before the check, as on cold start.
            val wasRunning = NodeForegroundService.isRunning
            try {
                val result = autostartGuard.checkAndStart(startupTrigger = false)
                // Debounced is logged at verbose level here, while the cold-start path ignores it.
                when (result) {
                    is AutostartResult.Started ->
                        Log.i(TAG, "KB#2308: warm-start autostart — NodeForegroundService restarted on resume")
                    is AutostartResult.Debounced ->
                        Log.v(TAG, "KB#2308: warm-start autostart debounced (within 10s)")
                    is AutostartResult.Skipped ->
                        Log.d(TAG, "KB#2308: warm-start autostart skipped — ${result.reason}")
                }
                emitAutostartEvent("warm_start_resume", result, wasRunning)
            } catch (e: Exception) {
                if (e !is kotlinx.coroutines.CancellationException) {
                    Log.w(TAG, "KB#2308: warm-start autostart failed", e)
                }
                // As on cold start, errors still produce a report with a null result.
                emitAutostartEvent("warm_start_resume", null, wasRunning, errorMessage = e.message)
            }
        }
    }

    /**
     * Report the outcome of one [AutostartGuard.checkAndStart] call to the
     * backend. Failures are logged and otherwise ignored.
     */
    private fun emitAutostartEvent(
        trigger: String,
        result: AutostartResult?,
        wasRunning: Boolean,
        errorMessage: String? = null,
    ) {
        // Launched separately, so callers never wait on the network report.
        viewModelScope.launch {
            try {
                val isLoggedIn = securityPreferences.isLoggedIn()
                // Takes the current value of the auto-start toggle and suspends until the
                // preference flow emits once.
                val toggleEnabled = userPreferences.autoStartNode.first()
                val serviceStarted = result is AutostartResult.Started
                // Skipped sends the enum name of its reason and Debounced sends DEBOUNCED.
                // Started, or a failed check with a null result, sends no reason.
                val skipReason = when (result) {
                    is AutostartResult.Skipped -> result.reason.name
                    is AutostartResult.Debounced -> "DEBOUNCED"
                    else -> null
                }
                val payload = AutostartEventDto(
                    trigger = trigger,
                    is_logged_in = isLoggedIn,
                    toggle_enabled = toggleEnabled,
                    service_was_running = wasRunning,
                    service_started = serviceStarted,
                    skip_reason = skipReason,
                    error_reason = errorMessage,
                    app_version = "4.93.251-debug",
                    device_model = android.os.Build.MODEL,
                    android_version = android.os.Build.VERSION.SDK_INT,
                )
                clientEventsApi.reportAutostart(payload)
            } catch (e: Exception) {
                // Report failures are only logged, and cancellation is not logged.
                if (e !is kotlinx.coroutines.CancellationException) {
                    Log.w(TAG, "KB#2548: autostart telemetry emit failed", e)
                }
            }
        }
    }

    /** Report the saved locale, the applied locale and the system language to the backend. */
    private fun emitLocaleEvent(trigger: String) {
        viewModelScope.launch {
            try {
                // Null when no locale override is saved.
                val selected = localeManager.getSelectedLocale()?.code
                // actual is the applied language from Locale.getDefault(), and systemLang is the
                // device language from the system configuration.
                val actual = java.util.Locale.getDefault().language
                @Suppress("DEPRECATION")
                val systemLang = android.content.res.Resources.getSystem().configuration.locale.language
                // matched is true when there is no override, or when the language of the override
                // code equals the default language. For example, "de" or "de-AT" with default "de"
                // gives true, and "de" with default "en" gives false.
                val matched = selected == null ||
                    java.util.Locale.forLanguageTag(selected.replace('_', '-')).language == actual
                // saved_locale carries the raw override code. The underscore-to-hyphen swap above
                // lets codes such as pt_BR parse, because forLanguageTag expects hyphens.
                val payload = LocaleEventDto(
                    trigger = trigger,
                    saved_locale = selected,
                    applied_locale = actual,
                    system_locale = systemLang,
                    match = matched,
                    app_version = "4.93.251-debug",
                    device_model = android.os.Build.MODEL,
                )
                clientEventsApi.reportLocale(payload)
            } catch (e: Exception) {
                if (e !is kotlinx.coroutines.CancellationException) {
                    Log.w(TAG, "KB#2548: locale telemetry emit failed", e)
                }
            }
        }
    }

    /** Cycle theme: SYSTEM → LIGHT → DARK → SYSTEM */
    fun cycleThemeMode() {
        viewModelScope.launch {
            // Reads the cached StateFlow value, which is SYSTEM until the preference flow has
            // emitted, so a first tap before that always yields LIGHT.
            val next = when (themeMode.value) {
                ThemeMode.SYSTEM -> ThemeMode.LIGHT
                ThemeMode.LIGHT -> ThemeMode.DARK
                ThemeMode.DARK -> ThemeMode.SYSTEM
            }
            // Only the preference is written; themeMode picks up the new value through the
            // preference flow.
            userPreferences.setThemeMode(next)
        }
    }

    /** Set a specific theme mode. */
    fun setThemeMode(mode: ThemeMode) {
        viewModelScope.launch {
            userPreferences.setThemeMode(mode)
        }
    }

    /**
     * Fetches fresh badge counts for the admin or user navigation and replaces navBadges only when
     * the whole refresh completes; counts that fail on their own fall back to zero.
     */
    fun refreshNavBadges(isAdminRoute: Boolean) {
        val isLoggedIn = securityPreferences.isLoggedIn()
        if (!isLoggedIn) {
            // Logging out clears all badges at once, without any network call.
            _navBadges.value = UnifiedNavBadges()
            return
        }

        // A call made while another refresh is running is dropped, not queued, so its isAdminRoute
        // value is lost.
        if (!badgeRefreshInFlight.compareAndSet(false, true)) {
            return
        }

        viewModelScope.launch {
            try {
                // An IOException from any request discards the whole refresh and keeps the
                // previous badges, while non-success responses count as zero or trigger a
                // fallback. The notification count is clamped at 0, and it is 0 when the response
                // fails or has no body.
                runNavBadgeNetworkRefresh {
                    // Notification unread count is fetched independently
                    val notifUnread = inboxApi.getUnreadCount().let { resp ->
                        if (resp.isSuccessful) (resp.body()?.unread_count ?: 0).coerceAtLeast(0) else 0
                    }

                    // With an admin body, messengerUnread is 0 and the active-conversation count
                    // is shown instead.
                    if (isAdminRoute) {
                        val response = navApi.getAdminNavBadges()
                        val body = if (response.isSuccessful) response.body() else null
                        if (body == null) {
                            // Without an admin body only the notification count is set, and the
                            // other fields take their defaults.
                            UnifiedNavBadges(notifUnread = notifUnread)
                        } else {
                            // Support shows the larger of the unassigned and open counts, for
                            // example unassigned 3 and open 5 give 5; negative values clamp to 0.
                            UnifiedNavBadges(
                                messengerActiveConversations = body.messages_active.coerceAtLeast(0),
                                messengerUnread = 0,
                                supportUnread = maxOf(body.support_unassigned, body.support_open).coerceAtLeast(0),
                                notifUnread = notifUnread
                            )
                        }
                    } else {
                        // Derive user badges from the conversation list.
                        val convResp = messagingApi.listConversations(limit = 100)
                        // The request asks for at most 100 conversations, and only the returned
                        // ones are summed.
                        val convBody = if (convResp.isSuccessful) convResp.body() else null
                        if (convBody != null) {
                            // Support conversations feed supportUnread, direct and group ones feed
                            // messengerUnread, and other types count toward neither. Example:
                            // support 2, direct 3 and group 1 give supportUnread 2 and
                            // messengerUnread 4.
                            val supportUnread = convBody.conversations
                                .filter { it.type == "support" }
                                .sumOf { it.unreadCount.toInt() }
                                .coerceAtLeast(0)
                            val messengerUnread = convBody.conversations
                                .filter { it.type == "direct" || it.type == "group" }
                                .sumOf { it.unreadCount.toInt() }
                                .coerceAtLeast(0)
                            UnifiedNavBadges(
                                messengerActiveConversations = 0,
                                messengerUnread = messengerUnread,
                                supportUnread = supportUnread,
                                notifUnread = notifUnread
                            )
                        } else {
                            // Fall back to the nav-badges endpoint if the conversation list is unavailable
                            val response = navApi.getUserNavBadges()
                            val body = if (response.isSuccessful) response.body() else null
                            // If both user sources fail, only the notification count is kept.
                            if (body == null) {
                                UnifiedNavBadges(notifUnread = notifUnread)
                            } else {
                                // The fallback uses inbox_unread for messenger and the larger of
                                // support_unread and support_open for support, each clamped at 0.
                                UnifiedNavBadges(
                                    messengerActiveConversations = 0,
                                    messengerUnread = body.inbox_unread.coerceAtLeast(0),
                                    supportUnread = maxOf(body.support_unread, body.support_open).coerceAtLeast(0),
                                    notifUnread = notifUnread
                                )
                            }
                        }
                    }
                }.onSuccess { freshBadges ->
                    _navBadges.value = freshBadges
                }.onFailure { error ->
                    Log.w(TAG, "Navigation badge refresh skipped while offline", error)
                }
            } finally {
                // Runs even when a non-IO exception escapes the refresh, so the in-flight flag
                // cannot stay set.
                badgeRefreshInFlight.set(false)
            }
        }
    }

    /**
     * Map a [NodeMode] to its cabinet route.
     * Used to restore the user to their saved cabinet on app launch.
     */
    private fun nodeModeToRoute(mode: NodeMode): String = when (mode) {
        // The when has no else branch, so a new NodeMode fails compilation until it gets a route
        // here.
        NodeMode.PERSONAL_SERVER -> Route.CustomerCabinet.path
        NodeMode.NETWORK_PROVIDER -> Route.Dashboard.path
        NodeMode.VALIDATOR -> Route.ValidatorCabinet.path
        NodeMode.INVESTOR -> Route.InvestorCabinet.path
        NodeMode.ADVERTISER -> Route.AdvertiserCabinet.path
        NodeMode.AGENT -> Route.AgentCabinet.path
    }
}
