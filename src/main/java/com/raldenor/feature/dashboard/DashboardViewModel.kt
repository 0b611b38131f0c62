/*
 * Builds the home dashboard by merging many repository and service results into a single
 * DashboardState flow, plus a buffered channel of one-shot effects. Startup loads and long-lived
 * observers are launched from init. Refresh re-runs the loads, and the node-related intents are
 * handed to a delegate that shares the same state and effect objects. Selected fields are mirrored
 * into SavedStateHandle so they survive process death. onScreenResumed and onScreenPaused must be
 * called in pairs, because they start and stop the battery-aware earnings poll and the five-minute
 * ad poll.
 */
package com.raldenor.feature.dashboard

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.model.NodeStatus
import com.raldenor.core.common.util.Logger
import com.raldenor.core.common.util.ResourceProvider
import com.raldenor.core.connectivity.manager.ConnectionManager
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.data.repository.MoneyHubRepository
import com.raldenor.core.data.repository.NetworkJournalData
import com.raldenor.core.data.repository.NetworkJournalRepository
import com.raldenor.core.data.repository.NetworkPulseData
import com.raldenor.core.data.repository.NetworkPulseRepository
import com.raldenor.core.data.repository.creditsPnodeOrNull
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
import com.raldenor.domain.task.model.TaskStatus
import com.raldenor.domain.task.repository.TaskRepository
import com.raldenor.feature.dashboard.data.DashboardRepository
import com.raldenor.feature.dashboard.wifi.WiFiModeManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import javax.inject.Inject
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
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
     * Per-tick baselines for the realtime loop, restored after process death. Without them the
     * first tick after recreation would fall back to the current state values when computing its
     * delta.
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

    /**
     * These come straight from the repositories with no local copy, so their values are whatever
     * the repositories emit.
     */
    val networkPulse: StateFlow<NetworkPulseData?> = networkPulseRepository.pulse
    val networkJournal: StateFlow<NetworkJournalData?> = networkJournalRepository.journal

    /**
     * Stays null until a money hub request succeeds, and a failed request leaves the previous
     * value in place.
     */
    private val _moneyHub = MutableStateFlow<MoneyHubResponse?>(null)
    val moneyHub: StateFlow<MoneyHubResponse?> = _moneyHub.asStateFlow()

    /**
     * Each savedStateHandle key read here must match the key written by the collector in init, or
     * the value silently falls back to its default after process death. Balance is never
     * restored and always starts at zero.
     */
    internal val _state = MutableStateFlow(
        DashboardState(
            balance = BigDecimal.ZERO,
            totalEarned = savedStateHandle.get<Double>("totalEarned") ?: 0.0,
            userDailyEarnings = savedStateHandle.get<Double>("userDailyEarnings") ?: 0.0,
            weekEarned = savedStateHandle.get<Double>("weekEarned") ?: 0.0,
            hourlyEarningRate = savedStateHandle.get<Double>("hourlyEarningRate") ?: 0.0,
            currentStreak = savedStateHandle.get<Int>("currentStreak") ?: -1,
            topPercent = savedStateHandle.get<Int>("topPercent") ?: 100,
            vsNetworkPercent = savedStateHandle.get<Int>("vsNetworkPercent") ?: 0,
            networkRealtimeEarnings = savedStateHandle.get<Double>("networkRealtimeEarnings") ?: 0.0,
        )
    )
    /**
     * Read-only view for the UI. Every write goes through _state, either here, in the collector
     * classes given this ViewModel, or in nodeDelegate.
     */
    val state: StateFlow<DashboardState> = _state.asStateFlow()

    /**
     * Because the channel is buffered, send only suspends once the buffer is full. Because it is
     * exposed through receiveAsFlow, each effect reaches a single collector once, and is not
     * replayed like a StateFlow value.
     */
    private val _effect = Channel<DashboardEffect>(Channel.BUFFERED)
    val effect: Flow<DashboardEffect> = _effect.receiveAsFlow()

    /**
     * Tracks if we have fetched a canonical balance from the backend.
     */
    @Volatile
    internal var hasCanonicalBalance = false

    /**
     * Declared after _state and _effect on purpose. Property initializers run top to bottom, so
     * moving this above them would hand the delegate uninitialized values. The init block further
     * down also depends on this order to call the delegate.
     */
    internal val nodeDelegate = DashboardNodeDelegate(
        scope = viewModelScope,
        state = _state,
        effect = _effect,
        deviceRepository = deviceRepository,
        serverRepository = serverRepository,
        nodeServiceController = nodeServiceController,
        dashboardRepository = dashboardRepository,
        generateServerCredentialsUseCase = generateServerCredentialsUseCase,
        securityRepository = securityRepository,
        nodeConfigRepository = nodeConfigRepository,
    )

    /**
     * Only one earnings loop is meant to run. startRealtimeEarningsTracking cancels this job
     * before replacing it.
     */
    private var realtimeEarningsJob: Job? = null
    private var adPollingJob: Job? = null

    /**
     * The persisting collector is launched first so that later loaders' updates reach
     * SavedStateHandle. StateFlow conflates, so only the latest state seen by the collector is
     * written.
     */
    init {
        // Observe state to persist key analytics fields.
        viewModelScope.launch {
            _state.collect { dashState ->
                // Sync persisted earnings values for process-death recovery, but do not override fresher server-fetched balance values.
                if (!hasCanonicalBalance) {
                    // After a canonical balance has been fetched, these three keys keep their last
                    // written values. hasCanonicalBalance is not saved, so it starts false again
                    // after process death.
                    savedStateHandle["totalEarned"] = dashState.totalEarned
                    savedStateHandle["userDailyEarnings"] = dashState.userDailyEarnings
                    savedStateHandle["weekEarned"] = dashState.weekEarned
                }

                // Sync the non-earnings analytics fields
                savedStateHandle["hourlyEarningRate"] = dashState.hourlyEarningRate
                savedStateHandle["currentStreak"] = dashState.currentStreak
                savedStateHandle["topPercent"] = dashState.topPercent
                savedStateHandle["vsNetworkPercent"] = dashState.vsNetworkPercent
                savedStateHandle["networkRealtimeEarnings"] = dashState.networkRealtimeEarnings
            }
        }

        // Paired with connectionManager.stop() in onCleared.
        connectionManager.start()
        observeCachedData()
        loadMoneyHub()
        loadDeviceInfo()

        // isLoading is cleared both by loadDeviceInfo and by the join in loadGamificationData, so
        // whichever finishes first ends the loading state.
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
        // If the role is already selected when collection starts, the home summary, extras and
        // wallet loads launched just above run a second time, together with ads and the auction
        // count.
        observeRoleSelected()
        // The ad loop starts here, before any resume. A later onScreenResumed call does not start
        // a second loop because of the isActive guard.
        startAdPolling()
        loadActiveAuctionCount()
    }

    // ==================== Intent Processing ====================

    fun onIntent(intent: DashboardIntent) {
        // Each navigation branch launches a coroutine just to call the suspending send. Refresh
        // re-runs the one-shot loads, but not the money hub, wallet address or ads. Its balance
        // load still ends with a canonical money hub refresh.
        when (intent) {
            is DashboardIntent.StartNode -> nodeDelegate.startNode()
            is DashboardIntent.StopNode -> nodeDelegate.stopNode()
            is DashboardIntent.GenerateServerCredentials -> nodeDelegate.generateServerCredentials()
            is DashboardIntent.CopyNodeId -> nodeDelegate.copyNodeId()
            is DashboardIntent.CopyApiKey -> nodeDelegate.copyApiKey()
            is DashboardIntent.CopyServerAddress -> nodeDelegate.copyServerAddress()
            is DashboardIntent.NavigateToResourceAllocation -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToResourceAllocation) }
            is DashboardIntent.NavigateToPersonalServer -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToPersonalServer) }
            is DashboardIntent.NavigateToNetworkProvider -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToNetworkProvider) }
            is DashboardIntent.NavigateToSettings -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToSettings) }
            is DashboardIntent.NavigateToMarketplace -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToMarketplace) }
            is DashboardIntent.NavigateToTopUp -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToTopUp) }
            is DashboardIntent.NavigateToCabinet -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToCabinet) }
            is DashboardIntent.NavigateToInvestorCabinet -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToInvestorCabinet) }
            is DashboardIntent.NavigateToAdvertiserCabinet -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToAdvertiserCabinet) }
            is DashboardIntent.NavigateToValidatorCabinet -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToValidatorCabinet) }
            is DashboardIntent.NavigateToAgentCabinet -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToAgentCabinet) }
            is DashboardIntent.NavigateToProviderCabinet -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToProviderCabinet) }
            is DashboardIntent.NavigateToReferral -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToReferral) }
            is DashboardIntent.NavigateToProfile -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToProfile) }
            is DashboardIntent.NavigateToInbox -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToInbox) }
            is DashboardIntent.NavigateToNotificationCenter -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToNotificationCenter) }
            is DashboardIntent.NavigateToBalanceDetails -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToBalanceDetails) }
            is DashboardIntent.NavigateToStreakInfo -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToStreakInfo) }
            is DashboardIntent.NavigateToRankInfo -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToRankInfo) }
            is DashboardIntent.NavigateToNetworkInfo -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToNetworkInfo) }
            is DashboardIntent.NavigateToBonusInfo -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToBonusInfo) }
            is DashboardIntent.NavigateToVsNetworkInfo -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToVsNetworkInfo) }
            is DashboardIntent.NavigateToMultipliersInfo -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToMultipliersInfo) }
            is DashboardIntent.Refresh -> {
                // Each load below launches its own coroutines, so they run concurrently and finish
                // in no fixed order.
                loadDeviceInfo()
                loadBalance()
                loadGamificationData()
                loadTaskHistory()
                loadUnreadInboxCount()
                loadHomeDecisionSummary()
                loadHomeContextExtras()
            }
            is DashboardIntent.RefreshInboxCount -> loadUnreadInboxCount()
            is DashboardIntent.AllowMobileData -> wifiModeManager.allowMobileData()
            is DashboardIntent.DenyMobileData -> wifiModeManager.denyMobileData()
            is DashboardIntent.NavigateToMyDevices -> viewModelScope.launch { _effect.send(DashboardEffect.NavigateToMyDevices) }
            is DashboardIntent.ToggleTheme -> toggleTheme()
        }
    }

    private fun observeCachedData() {
        viewModelScope.launch {
            // The cached balance and gamification streams are collected in separate coroutines, so
            // a stream that never completes cannot block the other.
            dashboardRepository.observeCachedBalance().collect(CachedBalanceCollector(this@DashboardViewModel))
        }
        viewModelScope.launch {
            dashboardRepository.observeCachedGamification().collect(CachedGamificationCollector(this@DashboardViewModel))
        }
    }

    private fun loadMoneyHub() {
        viewModelScope.launch {
            moneyHubRepository.getMoneyHub()
                .onSuccess { _moneyHub.value = it }
        }
    }

    /**
     * Success stores the scan result. Any other exception clears isLoading and sends an error
     * effect. CancellationException is rethrown so that cancelling viewModelScope is not reported
     * as a scan failure.
     */
    private fun loadDeviceInfo() {
        viewModelScope.launch {
            try {
                val info = deviceRepository.scanDevice()
                _state.update { it.copy(deviceInfo = info, isLoading = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false) }
                _effect.send(DashboardEffect.ShowError("Failed to scan device: ${e.message}"))
            }
        }
    }

    /**
     * Runs two independent coroutines. The first sets the balance, then overrides it with the
     * canonical value, and that canonical refresh runs even if getBalanceData fails. The second
     * fills providerAvailableBalance on its own schedule.
     */
    private fun loadBalance() {
        viewModelScope.launch {
            dashboardRepository.getBalanceData()
                .onSuccess { balance ->
                    _state.update {
                        // Once a canonical balance exists, only pendingBalance is taken from this
                        // response and the displayed balance is kept.
                        it.copy(
                            balance = if (hasCanonicalBalance) it.balance else balance.customerBalance,
                            pendingBalance = balance.pendingEarnings,
                        )
                    }
                }
                .onFailure { e ->
                    Logger.e("Failed to load balance", e, "DashboardViewModel")
                }
            refreshCanonicalBalance()
        }
        viewModelScope.launch {
            dashboardRepository.getProviderAvailableBalance()
                .onSuccess { systemBalance ->
                    _state.update { it.copy(providerAvailableBalance = systemBalance) }
                }
                .onFailure { e ->
                    Logger.e("Failed to load provider available balance", e, "DashboardViewModel")
                }
        }
    }

    /**
     * Runs inside the caller's coroutine, so loadBalance always finishes this after its own
     * update. A null credits value or a failed request changes nothing. Once hasCanonicalBalance
     * is set, nothing shown here clears it.
     */
    private suspend fun refreshCanonicalBalance() {
        moneyHubRepository.getMoneyHub()
            .onSuccess { moneyHub ->
                val canonicalBalance = moneyHub.creditsPnodeOrNull()
                if (canonicalBalance != null) {
                    hasCanonicalBalance = true
                    _state.update { it.copy(balance = canonicalBalance) }
                }
            }
    }

    private fun observeSystemLoad() {
        viewModelScope.launch {
            deviceRepository.observeSystemLoad().collect(DashboardViewModelObserveSystemLoadCollector(this@DashboardViewModel))
        }
    }

    private fun observeServerStatus() {
        viewModelScope.launch {
            serverRepository.observeStatus().collect(ServerStatusCollector(this@DashboardViewModel))
        }
    }

    private fun observeActiveTask() {
        viewModelScope.launch {
            taskRepository.observeActiveTask().collect(ActiveTaskCollector(this@DashboardViewModel))
        }
    }

    /**
     * The counts cover only the last 10 tasks returned. For example, 10 tasks with 7 completed
     * give totalTasksCompleted 7, while earnedCredits sums costCredits over all 10 whatever their
     * status.
     */
    private fun loadTaskHistory() {
        viewModelScope.launch {
            try {
                val history = taskRepository.getTaskHistory(limit = 10)
                val totalCompleted = history.count { it.status == TaskStatus.COMPLETED }
                val totalCredits = history.sumOf { it.costCredits }
                
                _state.update { it.copy(
                    recentTasks = history,
                    totalTasksCompleted = totalCompleted,
                    earnedCredits = totalCredits
                )}
            } catch (e: Exception) {
                // A single catch handles everything, so cancellation has to be rethrown by hand to
                // stop the coroutine instead of logging it as a failure.
                if (e is CancellationException) throw e
                Logger.e("Failed to load task history", e, TAG)
            }
        }
    }

    private fun observeP2PStatus() {
        viewModelScope.launch {
            p2pRepository.observeStatus().collect(P2PStatusCollector(this@DashboardViewModel))
        }
    }

    private fun observeWorkNetworkState() {
        viewModelScope.launch {
            wifiModeManager.workNetworkState.collect(DashboardViewModelObserveWorkNetworkStateCollector(this@DashboardViewModel))
        }
    }

    private fun observeNetworkState() {
        viewModelScope.launch {
            connectionManager.networkState.collect(NetworkStateCollector(this@DashboardViewModel))
        }
    }

    /**
     * The pending operation count and the sync state are separate flows, each collected in its own
     * coroutine.
     */
    private fun observePendingOperations() {
        viewModelScope.launch {
            operationQueue.pendingCount.collect(PendingCountCollector(this@DashboardViewModel))
        }

        viewModelScope.launch {
            syncManager.syncState.collect(SyncStateCollector(this@DashboardViewModel))
        }
    }

    /**
     * Starts five independent loads. A failure is only logged and leaves that group of fields as
     * it was. Loading ends once all five have run.
     */
    private fun loadGamificationData() {
        // All five launches start at once. Each one turns failure into a logged Result, so none of
        // them throws and joinAll below always completes.
        val loads = listOf(viewModelScope.launch {
            dashboardRepository.getGamificationData()
                .onSuccess { data ->
                    _state.update { it.copy(
                        currentStreak = data.currentStreak,
                        longestStreak = data.longestStreak,
                        streakMultiplier = data.streakMultiplier,
                        streakProtectedByMaintenance = data.streakProtectedByMaintenance,
                        bonusProgress = data.bonusProgress,
                        bonusTarget = data.bonusTarget,
                        bonusMultiplier = data.bonusMultiplier,
                        hasStreakBonus = data.hasStreakBonus,
                    ) }
                }
                .onFailure { Logger.e("Failed to load gamification profile", it, "DashboardViewModel") }
        },

        viewModelScope.launch {
            dashboardRepository.getLeaderboardPosition()
                .onSuccess { data ->
                    _state.update { it.copy(
                        topPercent = data.topPercent,
                        hasTopRankBonus = data.hasTopRankBonus,
                    ) }
                }
                .onFailure { Logger.e("Failed to load leaderboard", it, "DashboardViewModel") }
        },

        viewModelScope.launch {
            dashboardRepository.getNetworkStats()
                .onSuccess { data ->
                    _state.update { it.copy(
                        activeMinersCount = data.activeMinersCount,
                        avgDailyEarnings = data.avgDailyEarnings,
                    ) }
                }
                .onFailure { Logger.e("Failed to load network stats", it, "DashboardViewModel") }
        },

        viewModelScope.launch {
            dashboardRepository.getEarningsData()
                .onSuccess { data ->
                    _state.update { state ->
                        val avg = state.avgDailyEarnings.coerceAtLeast(1.0)
                        // avgDailyEarnings is read from whatever state exists when this update
                        // runs, and the network stats load runs concurrently, so it may still hold
                        // the previous value. Example: an average of 0 is raised to 1.0, so a
                        // todayEarned of 2.5 gives 250. An average of 4.0 with 3.0 gives 75.
                        // Results are capped to 0..999.
                        val pctOfAvg = ((data.todayEarned / avg) * 100).toInt().coerceIn(0, 999)
                        state.copy(
                            userDailyEarnings = data.todayEarned,
                            weekEarned = data.weekEarned,
                            totalEarned = data.totalEarned,
                            vsNetworkPercent = pctOfAvg,
                            hourlyEarningRate = data.hourlyRate,
                        )
                    }
                }
                .onFailure { Logger.e("Failed to load provider earnings", it, "DashboardViewModel") }
        },

        viewModelScope.launch {
            dashboardRepository.getTokenPrice()
                .onSuccess { price ->
                    _state.update { it.copy(priceUsd = price) }
                }
                .onFailure { Logger.e("Failed to load token price", it, "DashboardViewModel") }
        })

        // Waits on the five jobs above, not on other loaders, and then clears isLoading.
        viewModelScope.launch { loads.joinAll(); _state.update { it.copy(isLoading = false) } }
    }

    /**
     * Start or restart the real-time earnings tracking loop.
     * Polls the backend on a battery-aware interval and updates the earnings state.
     */
    private fun startRealtimeEarningsTracking() {
        // Cancelling first keeps this to one loop when the screen is resumed more than once.
        realtimeEarningsJob?.cancel()
        realtimeEarningsJob = viewModelScope.launch {
            while (isActive) {
                // Battery-aware polling: extend the interval on low battery unless charging
                val batteryPercent = _state.value.systemLoad?.batteryPercent ?: 100
                val isCharging = _state.value.systemLoad?.isCharging == true
                val delayMs = when {
                    isCharging -> 15_000L
                    batteryPercent >= 50 -> 15_000L
                    batteryPercent >= 20 -> 45_000L
                    else -> 300_000L
                }
                // The loop waits before its first fetch, so the first realtime update arrives one
                // interval after resume.
                delay(delayMs)
                // Node status is read after the delay, so isMining reflects the status at fetch
                // time.
                val isRunning = _state.value.nodeStatus == NodeStatus.RUNNING
                    // The requests run one after another. A slow call delays the rest and the next
                    // tick.
                    val earningsResult = dashboardRepository.getEarningsData()
                    val networkResult = dashboardRepository.getNetworkStats()
                    val priceResult = dashboardRepository.getTokenPrice()
                    val providerBalanceResult = dashboardRepository.getProviderAvailableBalance()
                    val nodeId = _state.value.myServerState.nodeId
                    // Workload data needs a node id, so it is skipped while the server state has
                    // none. In that case currentWorkloads keeps its previous value.
                    val workloadResult = if (!nodeId.isNullOrBlank()) {
                        dashboardRepository.getWorkloadData(nodeId)
                    } else {
                        null
                    }

                    val earningsData = earningsResult.getOrNull()
                    val networkStats = networkResult.getOrNull()
                    val tokenPrice = priceResult.getOrNull()
                    val providerAvailableBalance = providerBalanceResult.getOrNull()
                    val workloadData = workloadResult?.getOrNull()

                    // Any result that failed falls back to the value already in the state, so a
                    // bad tick never blanks a field.
                    _state.update { current ->
                        val newUserDaily = earningsData?.todayEarned ?: current.userDailyEarnings
                        val newHourlyRate = earningsData?.hourlyRate ?: current.hourlyEarningRate
                        val newAvgDaily = networkStats?.avgDailyEarnings ?: current.avgDailyEarnings
                        val newActiveMiners = networkStats?.activeMinersCount ?: current.activeMinersCount

                        val previousUserDaily = lastTodayEarnedSnapshot ?: current.userDailyEarnings
                        val previousNetworkAverage = lastNetworkAverageSnapshot ?: current.avgDailyEarnings
                        // Only increases count, so a drop in todayEarned adds nothing. Example: a
                        // snapshot of 1.20 and a new value of 1.35 add 0.15 to
                        // networkRealtimeEarnings, while a new value of 0.10 adds 0.
                        val userDeltaThisTick = (newUserDaily - previousUserDaily).coerceAtLeast(0.0)
                        val newNetworkRealtimeEarnings = current.networkRealtimeEarnings + userDeltaThisTick

                        // Calculate vsPercent: (myDaily / avgDaily) * 100
                        val safeAvgDaily = newAvgDaily.coerceAtLeast(1.0)
                        // Uses the same formula as the gamification load. Example: 3.0 earned
                        // against an average of 4.0 gives 75, and the result is capped at 999.
                        val newVsPercent = ((newUserDaily / safeAvgDaily) * 100).toInt().coerceIn(0, 999)

                        // The baselines for the next tick are stored both in memory and in
                        // SavedStateHandle, so the delta continues across process death.
                        lastTodayEarnedSnapshot = newUserDaily
                        lastNetworkAverageSnapshot = newAvgDaily
                        savedStateHandle["lastTodayEarnedSnapshot"] = newUserDaily
                        savedStateHandle["lastNetworkAverageSnapshot"] = newAvgDaily

                        current.copy(
                            isMining = isRunning,
                            hourlyEarningRate = newHourlyRate,
                            vsNetworkPercent = newVsPercent,
                            activeMinersCount = newActiveMiners,
                            networkRealtimeEarnings = newNetworkRealtimeEarnings,
                            userDailyEarnings = newUserDaily,
                            avgDailyEarnings = newAvgDaily,
                            priceUsd = tokenPrice ?: current.priceUsd,
                            providerAvailableBalance = providerAvailableBalance ?: current.providerAvailableBalance,
                            currentWorkloads = workloadData?.workloads ?: current.currentWorkloads,
                            totalWorkloadEarningsPerHour = workloadData?.totalEarningsPerHour ?: current.totalWorkloadEarningsPerHour
                        )
                    }
            }
        }
    }

    /**
     * Load the unread inbox message count from the backend.
     */
    private fun loadUnreadInboxCount() {
        // A non-successful response leaves the count unchanged, and a missing body counts as 0.
        viewModelScope.launch {
            try {
                val response = inboxApi.getUnreadCount()
                if (response.isSuccessful) {
                    val count = response.body()?.unread_count ?: 0
                    _state.update { it.copy(unreadInboxCount = count) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.e("Failed to load inbox unread count", e, TAG)
                // Non-critical: leave the count unchanged
            }
        }
    }

    /**
     * Load display name from SecurityPreferences.
     */
    private fun loadDisplayName() {
        // A null or blank name leaves the state's default display name in place.
        val name = securityPreferences.getDisplayName() ?: ""
        if (name.isNotBlank()) {
            _state.update { it.copy(displayName = name) }
        }
    }

    /**
     * Runs for as long as the ViewModel lives. Each emission of true reloads the role-dependent
     * home content.
     */
    private fun observeRoleSelected() {
        viewModelScope.launch {
            userPreferences.isRoleSelected.collect { selected ->
                _state.update { it.copy(isRoleSelected = selected) }
                // Refresh home content whenever role is confirmed or re-confirmed
                if (selected) {
                    loadHomeDecisionSummary()
                    loadHomeContextExtras()
                    loadProviderAds()
                    loadActiveAuctionCount()
                    loadWalletAddress()
                }
            }
        }
    }

    /**
     * A failure is only logged, and the previous summary stays in the state.
     */
    private fun loadHomeDecisionSummary() {
        viewModelScope.launch {
            dashboardRepository.getHomeDecisionSummary()
                .onSuccess { summary ->
                    _state.update { it.copy(homeDecisionSummary = summary) }
                }
                .onFailure { e ->
                    Logger.e("Failed to load home decision summary", e, "DashboardViewModel")
                }
        }
    }

    /**
     * Loads the home-feed context extras into the state.
     */
    private fun loadHomeContextExtras() {
        // Failures leave the previous extras in place.
        viewModelScope.launch {
            try {
                val extras = dashboardRepository.getHomeContextExtras()
                _state.update { it.copy(homeContextExtras = extras) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Non-critical: failures are ignored
            }
        }
    }

    /**
     * A failed lookup leaves walletAddress unchanged.
     */
    private fun loadWalletAddress() {
        viewModelScope.launch {
            try {
                val address = dashboardRepository.getWalletAddress()
                _state.update {
                    it.copy(
                        walletAddress = address
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
            }
        }
    }

    /**
     * isAdsLoading is set back to false on every exit path, including cancellation, so the loading
     * indicator cannot stay stuck on.
     */
    private fun loadProviderAds() {
        viewModelScope.launch {
            _state.update { it.copy(isAdsLoading = true) }
            try {
                val ads = dashboardRepository.getProviderAds()
                _state.update { it.copy(providerAds = ads, isAdsLoading = false) }
            } catch (e: CancellationException) {
                _state.update { it.copy(isAdsLoading = false) }
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isAdsLoading = false) }
            }
        }
    }

    /**
     * A failed request leaves activeAuctionCount unchanged.
     */
    private fun loadActiveAuctionCount() {
        viewModelScope.launch {
            try {
                val count = dashboardRepository.getActiveAuctionCount()
                _state.update {
                    it.copy(
                        activeAuctionCount = count
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

    /** Polls for provider ads every 5 minutes while the screen is active. */
    private fun startAdPolling() {
        // The guard stops a second loop from starting when both init and onScreenResumed call
        // this.
        if (adPollingJob?.isActive == true) return
        adPollingJob = viewModelScope.launch {
            // The first load starts right away, then one every five minutes. Each load is launched
            // in viewModelScope and is not a child of adPollingJob, so stopping the poll does not
            // cancel a load that is already running.
            while (true) {
                loadProviderAds()
                delay(5 * 60_000L)
            }
        }
    }

    private fun stopAdPolling() {
        adPollingJob?.cancel()
        adPollingJob = null
    }

    /** Reports ad impression */
    fun reportAdImpression(ad: com.raldenor.core.network.model.campaign.ProviderAdResponse) {
        // Without a node id, no impression is reported and nothing is launched.
        val nodeId = _state.value.myServerState.nodeId ?: return
        viewModelScope.launch {
            dashboardRepository.reportAdImpression(ad.assignmentId, nodeId)
        }
    }

    /** Reports ad click */
    fun reportAdClick(ad: com.raldenor.core.network.model.campaign.ProviderAdResponse) {
        // Uses the same node id rule as the impression report: without an id, the click is
        // dropped.
        val nodeId = _state.value.myServerState.nodeId ?: return
        viewModelScope.launch {
            dashboardRepository.reportAdClick(ad.assignmentId, nodeId)
        }
    }

    /**
     * Restarts the earnings loop, resumes ad polling if a pause stopped it, and refreshes the
     * canonical balance, which may have changed while the screen was away.
     */
    fun onScreenResumed() {
        startRealtimeEarningsTracking()
        startAdPolling()
        viewModelScope.launch {
            refreshCanonicalBalance()
        }
    }

    /**
     * Both loops stop here and only start again through onScreenResumed.
     */
    fun onScreenPaused() {
        realtimeEarningsJob?.cancel()
        realtimeEarningsJob = null
        stopAdPolling()
    }

    private fun toggleTheme() {
        viewModelScope.launch {
            // The current mode is read once with first(), and the cycle runs SYSTEM → LIGHT → DARK
            // → SYSTEM.
            val currentMode = userPreferences.themeMode.first()
            val newMode = when (currentMode) {
                ThemeMode.SYSTEM -> ThemeMode.LIGHT
                ThemeMode.LIGHT -> ThemeMode.DARK
                ThemeMode.DARK -> ThemeMode.SYSTEM
            }
            userPreferences.setThemeMode(newMode)
        }
    }

    /**
     * viewModelScope is cancelled after this anyway. The explicit cancels only make the order
     * clear, while connectionManager.stop() is needed to match the start() in init.
     */
    override fun onCleared() {
        super.onCleared()
        realtimeEarningsJob?.cancel()
        adPollingJob?.cancel()
        connectionManager.stop()
    }
}

// ── Side Effects ─────────────────────────────────────────

sealed interface DashboardSideEffect {
    data class CopyReferralCode(val code: String) : DashboardSideEffect
}
