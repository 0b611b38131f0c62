package com.raldenor.feature.dashboard

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.util.ResourceProvider
import com.raldenor.core.connectivity.manager.ConnectionManager
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.data.repository.MoneyHubRepository
import com.raldenor.core.data.repository.NetworkJournalData
import com.raldenor.core.data.repository.NetworkJournalRepository
import com.raldenor.core.data.repository.NetworkPulseData
import com.raldenor.core.data.repository.NetworkPulseRepository
import com.raldenor.core.network.api.InboxApi
import com.raldenor.core.network.api.MoneyHubResponse
import com.raldenor.core.offline.queue.OperationQueue
import com.raldenor.core.offline.sync.SyncManager
import com.raldenor.domain.device.repository.DeviceRepository
import com.raldenor.domain.device.service.NodeServiceController
import com.raldenor.domain.p2p.repository.P2PRepository
import com.raldenor.domain.server.repository.NodeConfigRepository
import com.raldenor.domain.server.repository.SecurityRepository
import com.raldenor.domain.server.repository.ServerRepository
import com.raldenor.domain.server.usecase.GenerateServerCredentialsUseCase
import com.raldenor.domain.task.repository.TaskRepository
import com.raldenor.feature.dashboard.data.DashboardRepository
import com.raldenor.feature.dashboard.wifi.WiFiModeManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val deviceRepository: DeviceRepository,
    internal val serverRepository: ServerRepository,
    private val taskRepository: TaskRepository,
    private val p2pRepository: P2PRepository,
    private val nodeServiceController: NodeServiceController,
    private val connectionManager: ConnectionManager,
    private val operationQueue: OperationQueue,
    private val syncManager: SyncManager,
    private val dashboardRepository: DashboardRepository,
    private val generateServerCredentialsUseCase: GenerateServerCredentialsUseCase,
    private val securityRepository: SecurityRepository,
    private val nodeConfigRepository: NodeConfigRepository,
    private val inboxApi: InboxApi,
    private val securityPreferences: SecurityPreferences,
    private val resourceProvider: ResourceProvider,
    private val wifiModeManager: WiFiModeManager,
    private val userPreferences: UserPreferences,
    private val networkPulseRepository: NetworkPulseRepository,
    private val networkJournalRepository: NetworkJournalRepository,
    private val moneyHubRepository: MoneyHubRepository,
    internal val savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Null on first launch, when no snapshot has been saved.
     */
    private var lastTodayEarnedSnapshot: Double? = savedStateHandle["lastTodayEarnedSnapshot"]
    private var lastNetworkAverageSnapshot: Double? = savedStateHandle["lastNetworkAverageSnapshot"]

    companion object {
        private const val TAG = "DashboardViewModel"
        private const val DEFAULT_VM_PORT = "8081"
        private const val POLLING_ECO_MS = 45_000L  // 45s for eco mode (less frequent)
        private const val POLLING_NORMAL_MS = 15_000L  // 15s for normal mode
        private const val POLLING_SLEEP_MS = 300_000L   // 5min in sleep mode

        // Extracts a port number following "port", "listen" or ":"
        private val PORT_REGEX = Regex("(?:port|listen|:)\\s*(\\d{2,5})", RegexOption.IGNORE_CASE)
    }

    val networkPulse: StateFlow<NetworkPulseData> = networkPulseRepository.getPulse()
    val networkJournal: StateFlow<NetworkJournalData> = networkJournalRepository.getJournal()

    /**
     * Stays null until loadMoneyHub delivers a response.
     */
    private val _moneyHub = MutableStateFlow<MoneyHubResponse?>(null)
    val moneyHub: StateFlow<MoneyHubResponse?> = _moneyHub.asStateFlow()

    /**
     * Each savedStateHandle key read here must match the key written by the collector in init, or
     * the value silently falls back to its default after process death. Balance and
     * vsYesterdayPercent are never restored and always start at zero.
     */
    internal val _state = MutableStateFlow(
        DashboardState(
            balance = BigDecimal.ZERO,
            myEarnings = savedStateHandle.get<Double>("totalEarned") ?: 0.0,
            todayEarned = savedStateHandle.get<Double>("userDailyEarnings") ?: 0.0,
            weekEarned = savedStateHandle.get<Double>("weekEarned") ?: 0.0,
            hourlyRate = savedStateHandle.get<Double>("hourlyEarningRate") ?: 0.0,
            streakDays = savedStateHandle.get<Int>("currentStreak") ?: -1,
            topPercent = savedStateHandle.get<Int>("topPercent") ?: 100,
            vsNetworkPercent = savedStateHandle.get<Int>("vsNetworkPercent") ?: 0,
            vsYesterdayPercent = 0,
            networkRate = savedStateHandle.get<Double>("networkRealtimeEarnings") ?: 0.0,
        )
    )
    val state: StateFlow<DashboardState> = _state.asStateFlow()

    /**
     * Effects sent before the UI collects are buffered, up to the default buffered capacity,
     * instead of dropped. receiveAsFlow hands each effect to only one collector.
     */
    private val _effect = Channel<DashboardEffect>(Channel.BUFFERED)
    val effect: Flow<DashboardEffect> = _effect.receiveAsFlow()

    /**
     * Tracks if we have fetched a canonical balance from the backend.
     */
    @Volatile
    internal var hasCanonicalBalance = false

    /**
     * Shares the same _state and _effect, so node updates reach the UI and get persisted by the
     * collector in init. Property initializers and init run in textual order, so this must stay
     * below _state and _effect and above init.
     */
    internal val nodeDelegate = DashboardNodeDelegate(
        viewModelScope = viewModelScope,
        _state = _state,
        _effect = _effect,
        deviceRepository = deviceRepository,
        serverRepository = serverRepository,
        nodeServiceController = nodeServiceController,
        dashboardRepository = dashboardRepository,
        generateServerCredentialsUseCase = generateServerCredentialsUseCase,
        securityRepository = securityRepository,
        nodeConfigRepository = nodeConfigRepository,
    )

    private var realtimeEarningsJob: Job? = null
    private var adPollingJob: Job? = null

    /**
     * viewModelScope launches on Main.immediate, so the collector subscribes before the loaders
     * below start changing state.
     */
    init {
        // Observe state to persist key analytics fields.
        viewModelScope.launch {
            // Runs on every emission, and StateFlow skips equal values, so only the latest
            // distinct state is written. Once hasCanonicalBalance is true, the four earnings keys
            // keep their last pre-canonical values while the analytics keys below keep updating.
            _state.collect { dashState ->
                // Sync persisted earnings values for process-death recovery, but do not override fresher server-fetched balance values.
                if (!hasCanonicalBalance) {
                    savedStateHandle["totalEarned"] = dashState.myEarnings
                    savedStateHandle["userDailyEarnings"] = dashState.todayEarned
                    savedStateHandle["weekEarned"] = dashState.weekEarned
                    savedStateHandle["lastServerSyncMs"] = dashState.lastServerSyncMs
                }

                // Sync the non-earnings analytics fields
                savedStateHandle["hourlyEarningRate"] = dashState.hourlyRate
                // Written back as is, so a missing streak restores as -1 rather than 0.
                savedStateHandle["currentStreak"] = dashState.streakDays
                savedStateHandle["topPercent"] = dashState.topPercent
                savedStateHandle["vsNetworkPercent"] = dashState.vsNetworkPercent
                savedStateHandle["networkRealtimeEarnings"] = dashState.networkRate
            }
        }

        connectionManager.start()
        observeCachedData()
        loadMoneyHub()
        loadDeviceInfo()

        loadBalance()
        loadGamificationData()
        observeSystemLoad()
        observeServerStatus()
        observeActiveTask()
        loadTaskHistory()
        observeP2PStatus()
        observeNetworkState()
        observePendingOperations()
        observeWorkNetworkState()
        nodeDelegate.loadMyServerState()
        nodeDelegate.observeNodeConfig()
        loadUnreadInboxCount()
        loadDisplayName()
        loadHomeDecisionSummary()
        loadHomeContextExtras()
        loadWalletAddress()
        observeRoleSelected()
        startAdPolling()
        loadActiveAuctionCount()
    }

}
