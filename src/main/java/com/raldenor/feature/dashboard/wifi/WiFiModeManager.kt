package com.raldenor.feature.dashboard.wifi

import com.raldenor.core.common.notification.NetworkNotifier
import com.raldenor.core.connectivity.manager.ConnectionManager
import com.raldenor.core.connectivity.model.NetworkConnectionType
import com.raldenor.core.connectivity.model.NetworkState
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.feature.dashboard.data.DashboardRepository
import java.time.LocalTime
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Observes network state and user preferences to determine the current WorkNetworkState.
 *
 * Also manages:
 * - Mobile data consent gate (AwaitingMobileConsent state with per-session consent tracking)
 * - Mobile data usage tracking (via MobileDataTracker)
 * - Work schedule pause mode
 * - Network change detection and automatic notification firing
 *
 * Logic matrix:
 *   Scheduled out of window                 → PausedBySchedule
 *   WiFi or Ethernet                        → Active
 *   Other non-mobile connection             → Active
 *   Mobile + WiFi Only + consent pending    → check mobile limit → PausedMobileLimit or MobileActive
 *   Mobile + WiFi Only + consent denied     → PausedNoWifi
 *   Mobile + WiFi Only + no consent yet     → AwaitingMobileConsent(remainingMb)
 *   Mobile + WiFi Off  + Allow Mobile=OFF   → PausedNoWifi
 *   Mobile + WiFi Off  + Allow Mobile=ON    → check limit → PausedMobileLimit or MobileActive
 *   Disconnected                            → PausedNoWifi
 *   Transitioning                           → keep previous state
 */
@Singleton
class WiFiModeManager @Inject constructor(
    private val connectionManager: ConnectionManager,
    private val userPreferences: UserPreferences,
    private val mobileDataTracker: MobileDataTracker,
    private val networkNotifier: NetworkNotifier,
    private val dashboardRepository: DashboardRepository
) {

    /**
     * SupervisorJob keeps the other collectors running if one of them fails.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Whether the user has explicitly allowed mobile data for this session. */
    private var consentPendingForSession = false

    private var userDeniedThisSession = false

    private val _workNetworkState = MutableStateFlow<WorkNetworkState>(WorkNetworkState.Active)

    /** Current work-compatible network state. */
    val workNetworkState: StateFlow<WorkNetworkState> = _workNetworkState.asStateFlow()

    /**
     * These defaults apply until the matching preference flows emit their first values.
     */
    private var networkNotificationsEnabled = true

    private var workScheduleEnabled = false
    private var workScheduleStart = 540
    private var workScheduleEnd = 1320

    private var isFirstEmission = true

    /** Bumped when a schedule preference changes and as each minute turns while a schedule is on. */
    private val scheduleChecks = MutableStateFlow(0)

    init {
        observeNetworkAndPreferences()
        observeNetworkNotificationPref()
        observeSchedulePrefs()
    }

    private fun observeNetworkNotificationPref() {
        scope.launch {
            userPreferences.networkNotifications.collect { enabled ->
                networkNotificationsEnabled = enabled
            }
        }
    }

    private fun observeSchedulePrefs() {
        scope.launch {
            userPreferences.workScheduleEnabled.collect { workScheduleEnabled = it; scheduleChecks.update { n -> n + 1 } }
        }
        scope.launch {
            userPreferences.workScheduleStart.collect { workScheduleStart = it; scheduleChecks.update { n -> n + 1 } }
        }
        scope.launch {
            userPreferences.workScheduleEnd.collect { workScheduleEnd = it; scheduleChecks.update { n -> n + 1 } }
        }
        scope.launch {
            while (true) {
                // Wakes as each minute turns, the moment a window's inclusive end has passed.
                delay(60_000 - System.currentTimeMillis() % 60_000)
                if (workScheduleEnabled) scheduleChecks.update { n -> n + 1 }
            }
        }
    }

    private fun isWithinSchedule(): Boolean {
        if (!workScheduleEnabled) return true
        val now = LocalTime.now()
        val nowMin = now.hour * 60 + now.minute
        // Times are minutes since midnight, so 540 is 09:00 and 1320 is 22:00. Both ends are
        // inclusive.
        return if (workScheduleStart <= workScheduleEnd) {
            nowMin in workScheduleStart..workScheduleEnd
        } else {
            // When start is after end, the window wraps past midnight. With start 1320 and end
            // 360, 23:30 and 05:00 are inside, and 12:00 is outside.
            nowMin >= workScheduleStart || nowMin <= workScheduleEnd
        }
    }

    private fun observeNetworkAndPreferences() {
        scope.launch {
            combine(
                connectionManager.networkState.combine(scheduleChecks) { networkState, _ -> networkState },
                userPreferences.wifiOnly,
                userPreferences.allowMobileData,
                userPreferences.mobileDataLimitMb,
                mobileDataTracker.usedTodayMb
            ) { networkState, wifiOnly, allowMobile, limitMb, usedMb ->
                computeWorkState(networkState, wifiOnly, allowMobile, limitMb, usedMb)
            }.collect { newState ->
                val prev = _workNetworkState.value
                _workNetworkState.value = newState

                when (newState) {
                    is WorkNetworkState.Active -> {
                        // Reaching Active clears both consent flags. The next mobile connection
                        // will therefore ask for consent again.
                        consentPendingForSession = false
                        userDeniedThisSession = false
                        mobileDataTracker.onMobileSessionEnded()
                        mobileDataTracker.stopTracking()
                    }
                    is WorkNetworkState.MobileActive -> {
                        // Each change in usedMb produces another MobileActive emission. The
                        // session starts only on entry into that state, so those emissions do not
                        // restart it.
                        if (prev !is WorkNetworkState.MobileActive) {
                            mobileDataTracker.onMobileSessionStarted()
                            mobileDataTracker.startTracking()
                        }
                    }
                    else -> {}
                }

                // The first computed state is only the starting point, so it never triggers a
                // notification.
                if (!isFirstEmission && networkNotificationsEnabled && prev != newState) {
                    fireTransitionNotification(prev, newState)
                }

                isFirstEmission = false
            }
        }
    }

    private fun computeWorkState(
        networkState: NetworkState,
        wifiOnly: Boolean,
        allowMobile: Boolean,
        limitMb: Int,
        usedMb: Int
    ): WorkNetworkState {
        // The schedule check runs first, so it overrides every network rule. It is evaluated when
        // one of the combined flows emits, when a schedule preference changes and, while a
        // schedule is on, as each minute turns.
        if (!isWithinSchedule()) {
            return WorkNetworkState.PausedBySchedule
        }

        return when (networkState) {
            is NetworkState.Connected -> when {
                networkState.type == NetworkConnectionType.WIFI ||
                networkState.type == NetworkConnectionType.ETHERNET ->
                    WorkNetworkState.Active
                !networkState.type.isMobile ->
                    WorkNetworkState.Active
                networkState.type.isMobile && wifiOnly -> {
                    when {
                        consentPendingForSession -> {
                            // A limit of zero or less disables the cap, so only a positive limit
                            // can pause work.
                            if (limitMb > 0 && usedMb >= limitMb) {
                                WorkNetworkState.PausedMobileLimit
                            } else {
                                WorkNetworkState.MobileActive
                            }
                        }
                        userDeniedThisSession -> WorkNetworkState.PausedNoWifi
                        else -> {
                            // -1 means no daily limit is set. Otherwise the remainder is floored
                            // at zero: a limit of 500 with 620 used gives 0, not -120.
                            val remainingMb = if (limitMb > 0) (limitMb - usedMb).coerceAtLeast(0) else -1
                            WorkNetworkState.AwaitingMobileConsent(mbLeft = remainingMb)
                        }
                    }
                }
                networkState.type.isMobile && !wifiOnly && allowMobile -> {
                    if (limitMb > 0 && usedMb >= limitMb) WorkNetworkState.PausedMobileLimit
                    else WorkNetworkState.MobileActive
                }
                else ->
                    WorkNetworkState.PausedNoWifi
            }
            is NetworkState.Transitioning -> _workNetworkState.value
            is NetworkState.Unstable -> {
                // Unstable WiFi still counts as Active. Any other unstable type keeps the current
                // state.
                if (networkState.type == NetworkConnectionType.WIFI) WorkNetworkState.Active
                else _workNetworkState.value
            }
            is NetworkState.Disconnected -> WorkNetworkState.PausedNoWifi
        }
    }

    private fun fireTransitionNotification(prev: WorkNetworkState, newState: WorkNetworkState) {
        when {
            newState is WorkNetworkState.Active && prev !is WorkNetworkState.Active -> {
                val connected = connectionManager.networkState.value as? NetworkState.Connected
                val ssid = connected?.ssid ?: ""
                val earningsPerHour = dashboardRepository.getCachedEarningsPerHour()
                // The rate is shown only when positive, with four decimals in US format. A value
                // of 0.0123 becomes "~$0.0123/ч".
                val earningsStr = if (earningsPerHour > 0)
                    "~$${String.format(Locale.US, "%.4f", earningsPerHour)}/ч"
                else ""
                networkNotifier.showWiFiConnectedNotification(ssid, earningsStr)
            }

            newState is WorkNetworkState.MobileActive && prev !is WorkNetworkState.MobileActive -> {
                networkNotifier.showWorkResumedNotification()
            }

            newState is WorkNetworkState.PausedNoWifi && prev !is WorkNetworkState.PausedNoWifi -> {
                val mobileAvailable = connectionManager.networkState.value
                    .let { it is NetworkState.Connected && it.type.isMobile }
                networkNotifier.showWiFiLostNotification(
                    mobileDataAvailable = mobileAvailable,
                    remainingLimitMb = -1
                )
            }

            newState is WorkNetworkState.PausedMobileLimit && prev !is WorkNetworkState.PausedMobileLimit -> {
                networkNotifier.showMobileDataLimitReachedNotification()
            }
        }
    }

    fun requestMobileConsent(mbLeft: Int) {
        // Only the published state changes here. The consent flags are untouched, so the next
        // emission may replace this value.
        _workNetworkState.value = WorkNetworkState.AwaitingMobileConsent(mbLeft = mbLeft)
    }

    fun allowMobileData() {
        consentPendingForSession = true
        mobileDataTracker.onMobileSessionStarted()
        mobileDataTracker.startTracking()
        // The combine pipeline does not observe the consent flags. This value stays until the next
        // network, preference, usage or schedule emission. That emission will see MobileActive as
        // the previous state and will not start the tracker a second time.
        _workNetworkState.value = WorkNetworkState.MobileActive
    }

    fun denyMobileData() {
        userDeniedThisSession = true
        consentPendingForSession = false
        // Set directly for the same reason. The flag keeps later recomputations on PausedNoWifi
        // while mobile and WiFi-only.
        _workNetworkState.value = WorkNetworkState.PausedNoWifi
    }
}
