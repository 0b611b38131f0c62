/*
 * Holds the dashboard screen's data in one StateFlow and ties background work to the screen
 * lifecycle. onScreenResumed starts realtime earnings tracking and ad polling, and launches a
 * balance refresh. onScreenPaused cancels tracking and polling, and onCleared also stops the
 * connection manager. Ad impressions and clicks are reported only when the user's own server has a
 * node id, and theme changes are written to user preferences.
 */
package com.raldenor.feature.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.connectivity.manager.ConnectionManager
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.feature.dashboard.data.DashboardRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Every field has a default, so DashboardState() is the starting snapshot, with phase LOADING,
 * role CLIENT and no profile.
 */
data class DashboardState(
    val phase: ScreenPhase = ScreenPhase.LOADING,
    val userProfile: UserProfile? = null,
    val nodeInfo: NodeInfo = NodeInfo(),
    val balance: BalanceInfo = BalanceInfo(),
    val walletBalance: WalletBalanceInfo = WalletBalanceInfo(),
    val networkStats: NetworkStats = NetworkStats(),
    val trustFactor: TrustFactorInfo = TrustFactorInfo(),
    val nodeOperatorLevel: NodeOperatorLevelInfo? = null,
    val relayStats: RelayStatsResponse? = null,
    val isRefreshing: Boolean = false,
    val role: DashboardRole = DashboardRole.CLIENT,
    val myServerState: MyServerState = MyServerState(),
    val providerAds: com.raldenor.core.network.model.campaign.ProviderAdDashboardResponse? = null,
    val transactions: List<TransactionInfo> = emptyList(),
    val isTogglingServer: Boolean = false,
    val recentNodes: List<TopEarnerInfo> = emptyList(),
    val realtimeEarnings: RealtimeEarningsState = RealtimeEarningsState(),
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
)

// ── Side Effects ─────────────────────────────────────────

sealed interface DashboardSideEffect {
    /**
     * A one-shot event carrying the referral code to copy, kept apart from the persistent state.
     */
    data class CopyReferralCode(val code: String) : DashboardSideEffect
}

// ── ViewModel ────────────────────────────────────────────

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val connectionManager: ConnectionManager,
    private val dashboardRepository: DashboardRepository,
    private val frpClient: FrpClient,
    private val applicationScope: CoroutineScope,
    private val userPreferences: UserPreferences,
) : ViewModel() {

    /**
     * The only writable copy of the state, and the UI observes it through the read-only view
     * below.
     */
    private val _state = MutableStateFlow(DashboardState())
    val state: StateFlow<DashboardState> = _state.asStateFlow()

    /**
     * Pause and clear cancel these jobs, and null means no job is held.
     */
    private var realtimeEarningsJob: Job? = null
    private var adPollingJob: Job? = null

    /** Polls for provider ads every 5 minutes while the screen is active. */
    private fun startAdPolling() {
        // This guard stops repeated resumes from starting a second polling loop.
        if (adPollingJob?.isActive == true) return
        adPollingJob = viewModelScope.launch {
            while (true) {
                loadProviderAds()
                // The delay is 5 × 60,000 ms = 300,000 ms. Ads load once straight away, before the
                // first wait.
                delay(5 * 60_000L)
            }
        }
    }

    private fun stopAdPolling() {
        adPollingJob?.cancel()
        // The reference is cleared so that a later cancel is a no-op.
        adPollingJob = null
    }

    /** Reports ad impression */
    fun reportAdImpression(ad: com.raldenor.core.network.model.campaign.ProviderAdResponse) {
        // With no node id, the method returns early and launches nothing.
        val nodeId = _state.value.myServerState.nodeId ?: return
        viewModelScope.launch {
            dashboardRepository.reportAdImpression(ad.assignmentId, nodeId)
        }
    }

    /** Reports ad click */
    fun reportAdClick(ad: com.raldenor.core.network.model.campaign.ProviderAdResponse) {
        val nodeId = _state.value.myServerState.nodeId ?: return
        viewModelScope.launch {
            dashboardRepository.reportAdClick(ad.assignmentId, nodeId)
        }
    }

    fun onScreenResumed() {
        startRealtimeEarningsTracking()
        startAdPolling()
        // The balance refresh runs in its own coroutine, so resume returns without waiting for it.
        viewModelScope.launch {
            refreshCanonicalBalance()
        }
    }

    fun onScreenPaused() {
        realtimeEarningsJob?.cancel()
        realtimeEarningsJob = null
        stopAdPolling()
    }

    private fun toggleTheme() {
        viewModelScope.launch {
            val currentMode = userPreferences.themeMode.first()
            // The mode cycles SYSTEM to LIGHT to DARK and back to SYSTEM. first() reads only the
            // currently stored value.
            val newMode = when (currentMode) {
                ThemeMode.SYSTEM -> ThemeMode.LIGHT
                ThemeMode.LIGHT -> ThemeMode.DARK
                ThemeMode.DARK -> ThemeMode.SYSTEM
            }
            userPreferences.setThemeMode(newMode)
        }
    }

    override fun onCleared() {
        super.onCleared()
        realtimeEarningsJob?.cancel()
        adPollingJob?.cancel()
        // The connection manager is stopped only here, not on pause, so the connection outlives
        // screen pauses.
        connectionManager.stop()
    }

    companion object
}
