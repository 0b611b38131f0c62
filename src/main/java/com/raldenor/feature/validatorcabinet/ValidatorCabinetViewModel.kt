/*
 * Drives the validator cabinet screen by holding one immutable ValidatorCabinetState in a
 * MutableStateFlow and replacing it through copy on every change. UI events arrive through
 * onIntent. Some intents flip local flags directly; others launch coroutines in viewModelScope
 * that call the marketplace repository, the validator API and user preferences, then fold the
 * results into state. Construction starts four independent jobs: preference observation, the
 * balance load, the validator load and the distributed ledger load. The node controller is kept in
 * line with the opt-in flags and storage limit after loads, saves and profile updates. Every
 * network job rethrows cancellation and turns other exceptions into flags, logs or error text.
 */
package com.raldenor.feature.validatorcabinet

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.data.repository.NetworkPulseData
import com.raldenor.core.data.repository.NetworkPulseRepository
import com.raldenor.core.network.api.ValidatorApi
import com.raldenor.core.network.model.validator.ValidatorConnectRequest
import com.raldenor.domain.marketplace.model.ServerStatus
import com.raldenor.domain.marketplace.model.TransactionStatus
import com.raldenor.domain.marketplace.repository.MarketplaceRepository
import java.math.BigDecimal
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Hilt supplies the dependencies. distributedLedgerNodeIdentity provides the device reference used
 * to pick this device's profile and builds the upsert requests. distributedLedgerNodeController
 * receives every opt-in and storage-limit change made here.
 */
@HiltViewModel
class ValidatorCabinetViewModel @Inject constructor(
    private val marketplaceRepository: MarketplaceRepository,
    private val userPreferences: UserPreferences,
    private val validatorApi: ValidatorApi,
    private val networkPulseRepository: NetworkPulseRepository,
    private val distributedLedgerNodeIdentity: DistributedLedgerNodeIdentity,
    private val distributedLedgerNodeController: DistributedLedgerNodeController,
) : ViewModel() {
    /**
     * Passed straight through from the repository; no code in this class writes or refreshes it.
     */
    val networkPulse: StateFlow<NetworkPulseData?> = networkPulseRepository.pulse

    /**
     * All screen state lives in this one flow. Every writer uses update with copy, so concurrent
     * coroutines each apply their change to the latest value instead of overwriting fields set by
     * another job.
     */
    private val _state = MutableStateFlow(ValidatorCabinetState())
    val state: StateFlow<ValidatorCabinetState> = _state.asStateFlow()

    /**
     * Each call launches its own coroutine and returns at once, so the four jobs run concurrently
     * and may finish in any order. They mostly write separate groups of fields, but the ledger
     * load and profile update read the storage limit that observeValidatorSettings fills in.
     */
    init {
        observeValidatorSettings()
        refreshBalance()
        loadValidatorData()
        loadDistributedLedgerData()
    }

    /**
     * Tab, dialog and draft-setting intents update state synchronously; the rest delegate to
     * methods that launch coroutines. The draft storage limit is clamped to 10..500 GB, so 5
     * becomes 10 and 800 becomes 500. Nothing is persisted until SaveSettings.
     */
    fun onIntent(intent: ValidatorCabinetIntent) {
        when (intent) {
            ValidatorCabinetIntent.ToggleTheme -> viewModelScope.launch {
                // first() reads the stored mode once. Each tap advances SYSTEM to LIGHT, LIGHT to
                // DARK and DARK back to SYSTEM, so three taps return to the start.
                val next = when (userPreferences.themeMode.first()) {
                    ThemeMode.SYSTEM -> ThemeMode.LIGHT
                    ThemeMode.LIGHT -> ThemeMode.DARK
                    ThemeMode.DARK -> ThemeMode.SYSTEM
                }
                userPreferences.setThemeMode(next)
            }

            is ValidatorCabinetIntent.SelectTab ->
                _state.update { it.copy(activeTab = intent.tab) }

            ValidatorCabinetIntent.OpenSettings ->
                _state.update { it.copy(isSettingsOpen = true) }

            ValidatorCabinetIntent.CloseSettings ->
                _state.update { it.copy(isSettingsOpen = false) }

            is ValidatorCabinetIntent.UpdateSettingsStorageLimit ->
                _state.update { it.copy(settingsStorageLimitGb = intent.valueGb.coerceIn(10, 500)) }

            is ValidatorCabinetIntent.UpdateSettingsAutoUpdate ->
                _state.update { it.copy(settingsAutoUpdateEnabled = intent.enabled) }

            // Persists whatever draft values state holds at the moment of the intent.
            ValidatorCabinetIntent.SaveSettings -> saveSettings()
            ValidatorCabinetIntent.OpenWithdraw ->
                _state.update { it.copy(isWithdrawOpen = true) }

            ValidatorCabinetIntent.CloseWithdraw ->
                _state.update { it.copy(isWithdrawOpen = false) }

            // Despite the name, this reloads all three data groups, not only the balance.
            ValidatorCabinetIntent.RefreshBalance -> {
                refreshBalance()
                loadValidatorData()
                loadDistributedLedgerData()
            }

            ValidatorCabinetIntent.RefreshDistributedLedger -> loadDistributedLedgerData()
            is ValidatorCabinetIntent.UpdateDistributedLedgerValidation ->
                updateDistributedLedgerProfile(validationOptIn = intent.enabled)
            is ValidatorCabinetIntent.UpdateDistributedLedgerStorage ->
                updateDistributedLedgerProfile(storageOptIn = intent.enabled)
            is ValidatorCabinetIntent.ConnectNode -> connectNode(intent.blockchainId)
            is ValidatorCabinetIntent.DisconnectNode -> disconnectNode(intent.blockchainId)
        }
    }

    /**
     * Copies both preferences into the draft settings fields on every emission. A stored value
     * arriving after the user edited the draft therefore replaces that edit. combine emits only
     * once both flows have produced a value.
     */
    private fun observeValidatorSettings() {
        viewModelScope.launch {
            combine(
                userPreferences.validatorStorageLimitGb,
                userPreferences.validatorAutoUpdateEnabled,
            ) { storageLimit, autoUpdate ->
                Pair(storageLimit, autoUpdate)
            }.collect { (storageLimit, autoUpdate) ->
                _state.update {
                    it.copy(
                        settingsStorageLimitGb = storageLimit,
                        settingsAutoUpdateEnabled = autoUpdate,
                    )
                }
            }
        }
    }

    private fun saveSettings() {
        // The snapshot is taken before launching, so the saved values are the ones present when
        // Save was pressed, not later edits.
        val s = _state.value
        viewModelScope.launch {
            userPreferences.setValidatorStorageLimitGb(s.settingsStorageLimitGb)
            userPreferences.setValidatorAutoUpdateEnabled(s.settingsAutoUpdateEnabled)
            // The opt-ins come from the loaded profile; with no profile, both are sent as false
            // alongside the new limit.
            distributedLedgerNodeController.update(
                validationOptIn = s.distributedLedgerProfile?.validationOptIn == true,
                storageOptIn = s.distributedLedgerProfile?.storageOptIn == true,
                storageLimitGb = s.settingsStorageLimitGb,
            )
            // Reached only after all three writes return, so the dialog stays open while they run.
            _state.update { it.copy(isSettingsOpen = false) }
        }
    }

    private fun refreshBalance() {
        viewModelScope.launch {
            // Clears the previous error so a stale message does not sit beside fresh data.
            _state.update { it.copy(isBalanceLoading = true, error = null) }

            try {
                // The six calls run one after another. A failed result becomes null or an empty
                // list, so one failing source only switches its fields to fallbacks instead of
                // aborting the whole refresh.
                val unifiedBalance = marketplaceRepository.getUnifiedBalance().getOrNull()
                val billingBalance = marketplaceRepository.getBalance().getOrNull()
                val transactions = marketplaceRepository.getTransactions(limit = 30, offset = 0).getOrElse { emptyList() }
                val servers = marketplaceRepository.getMyServers().getOrElse { emptyList() }
                val providerStats = marketplaceRepository.getProviderStats().getOrNull()
                val providerEarnings = marketplaceRepository.getProviderEarnings().getOrNull()

                val zone = ZoneId.systemDefault()
                // This is midnight at the start of today in the device zone, not the current
                // instant, so "today" covers everything since local midnight.
                val now = LocalDate.now(zone).atStartOfDay(zone).toInstant()
                // Both windows are fixed second counts back from that midnight. Across a
                // daylight-saving change they differ from calendar days by an hour.
                val weekAgo = now.minusSeconds(7L * 24L * 60L * 60L)
                val monthAgo = now.minusSeconds(30L * 24L * 60L * 60L)

                // Earnings derived from transactions are used when the provider earnings are unavailable.
                val incomingCompleted = transactions.filter {
                    it.status == TransactionStatus.COMPLETED && it.isPositive
                }
                // Sums only strictly positive pending amounts, e.g. pending 4, 6 and -2 give 10.
                val fallbackPending = transactions
                    .filter { it.status == TransactionStatus.PENDING && it.amount > BigDecimal.ZERO }
                    .fold(BigDecimal.ZERO) { acc, tx -> acc + tx.amount }
                // Example: completed incoming amounts of 5 today, 3 four days ago and 2 twenty
                // days ago give today 5, week 8 and month 10. Only the latest 30 transactions are
                // fetched, so older income never counts.
                val fallbackToday = incomingCompleted
                    .filter { it.createdAt >= now }
                    .fold(BigDecimal.ZERO) { acc, tx -> acc + tx.amount.abs() }
                val fallbackWeek = incomingCompleted
                    .filter { it.createdAt >= weekAgo }
                    .fold(BigDecimal.ZERO) { acc, tx -> acc + tx.amount.abs() }
                val fallbackMonth = incomingCompleted
                    .filter { it.createdAt >= monthAgo }
                    .fold(BigDecimal.ZERO) { acc, tx -> acc + tx.amount.abs() }
                val activeServers = servers.count { it.status == ServerStatus.RUNNING }
                // Sums storage across all servers and clamps negative totals to 0. Servers without
                // metrics add 0 to used storage.
                val totalStorageGb = servers.sumOf { it.config.storageGb }.coerceAtLeast(0)
                val usedStorageGb = servers.sumOf { it.metrics?.storageUsageGb ?: 0 }.coerceAtLeast(0)

                _state.update {
                    // Each field prefers the richer source and falls back step by step. Available
                    // balance comes from the unified balance, then billing, then zero; node counts
                    // fall back to the server list counts. recentTransactions keeps the newest 20
                    // of up to 30 fetched.
                    it.copy(
                        isBalanceLoading = false,
                        error = null,
                        availableBalanceUsd = unifiedBalance?.customerBalance ?: billingBalance?.balance ?: BigDecimal.ZERO,
                        pendingBalanceUsd = unifiedBalance?.pendingEarnings ?: providerEarnings?.pendingEarnings ?: fallbackPending,
                        todayEarnedUsd = providerEarnings?.todayEarned ?: fallbackToday,
                        weekEarnedUsd = providerEarnings?.weekEarned ?: fallbackWeek,
                        monthEarnedUsd = providerEarnings?.monthEarned ?: fallbackMonth,
                        totalServersCount = servers.size,
                        activeServersCount = activeServers,
                        totalStorageGb = totalStorageGb,
                        usedStorageGb = usedStorageGb,
                        providerTotalNodes = providerStats?.totalNodes ?: servers.size,
                        providerOnlineNodes = providerStats?.onlineNodes ?: activeServers,
                        providerTasksCompleted = providerStats?.tasksCompleted ?: 0,
                        providerTasksFailed = providerStats?.tasksFailed ?: 0,
                        providerUptimePercent = providerStats?.uptimePercent ?: 0.0,
                        providerReliabilityScore = providerStats?.reliabilityScore ?: 0.0,
                        recentTransactions = transactions.sortedByDescending { tx -> tx.createdAt }.take(20),
                    )
                }
            } catch (e: Exception) {
                // Rethrowing lets cancellation of viewModelScope end this coroutine instead of
                // appearing as a load error. The same guard sits in every catch below.
                if (e is CancellationException) throw e
                _state.update {
                    it.copy(
                        isBalanceLoading = false,
                        error = e.message ?: "Failed to load balance",
                    )
                }
            }
        }
    }

    private fun connectNode(blockchainId: String) {
        viewModelScope.launch {
            try {
                // Only a successful response triggers a reload. A non-success response is dropped
                // silently and exceptions are only logged, so state never shows a connect failure.
                val resp = validatorApi.connectNode(ValidatorConnectRequest(blockchainId))
                if (resp.isSuccessful) {
                    loadValidatorData()
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.tag("ValidatorVM").w(e, "connect failed")
            }
        }
    }

    private fun disconnectNode(blockchainId: String) {
        viewModelScope.launch {
            try {
                // Same handling as connect: reload on success, otherwise nothing visible changes.
                val resp = validatorApi.disconnectNode(blockchainId)
                if (resp.isSuccessful) {
                    loadValidatorData()
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.tag("ValidatorVM").w(e, "disconnect failed")
            }
        }
    }

    private fun loadValidatorData() {
        viewModelScope.launch {
            // Clears the unavailable flag up front so a retry hides the old notice while loading.
            _state.update { it.copy(isValidatorLoading = true, validatorDataUnavailable = false) }
            try {
                // The three calls run in sequence, and each response's success is judged
                // separately below.
                val blockchainsResp = validatorApi.getBlockchains()
                val nodesResp = validatorApi.getNodes()
                val statsResp = validatorApi.getStats()

                val blockchains = if (blockchainsResp.isSuccessful) {
                    blockchainsResp.body()?.blockchains.orEmpty()
                } else {
                    emptyList()
                }
                val nodes = if (nodesResp.isSuccessful) {
                    nodesResp.body()?.nodes.orEmpty()
                } else {
                    emptyList()
                }
                val stats = if (statsResp.isSuccessful) statsResp.body() else null
                // Marked unavailable only when all three fail. If only stats succeed, the lists
                // are empty but the flag stays false.
                val unavailable = !blockchainsResp.isSuccessful &&
                    !nodesResp.isSuccessful &&
                    !statsResp.isSuccessful

                _state.update {
                    it.copy(
                        isValidatorLoading = false,
                        validatorBlockchains = blockchains,
                        validatorNodes = nodes,
                        validatorOnlineNodes = stats?.onlineNodes ?: nodes.count { node -> node.status == "online" },
                        validatorTotalBlocks = stats?.totalBlocks ?: 0L,
                        validatorPendingRewards = stats?.totalPending ?: 0.0,
                        validatorAvgUptime = stats?.avgUptimePercent ?: 0.0,
                        validatorDataUnavailable = unavailable,
                    )
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.tag("ValidatorVM").w(e, "loadValidatorData failed")
                // An exception from any call discards all three results, leaving the previous
                // lists in state.
                _state.update { it.copy(isValidatorLoading = false, validatorDataUnavailable = true) }
            }
        }
    }

    private fun loadDistributedLedgerData() {
        viewModelScope.launch {
            _state.update { it.copy(isDistributedLedgerLoading = true) }
            try {
                val profilesResponse = validatorApi.getDistributedLedgerProfiles()
                val statusResponse = validatorApi.getDistributedLedgerStatus()
                val rewardsResponse = validatorApi.getDistributedLedgerRewards()
                val localDeviceRef = distributedLedgerNodeIdentity.deviceRef()
                // On a failed request the previously loaded values are kept.
                val localProfile = if (profilesResponse.isSuccessful) {
                    // A successful list with no profile for this device's reference yields null,
                    // which clears any profile loaded earlier.
                    profilesResponse.body()?.profiles.orEmpty().firstOrNull { it.deviceRef == localDeviceRef }
                } else {
                    _state.value.distributedLedgerProfile
                }
                val statusBody = if (statusResponse.isSuccessful) {
                    statusResponse.body()
                } else {
                    _state.value.distributedLedgerStatus
                }
                val rewardBody = if (rewardsResponse.isSuccessful) {
                    rewardsResponse.body()
                } else {
                    _state.value.distributedLedgerRewards
                }
                // The controller is synced on every load, even when the profile request failed and
                // the old profile was kept. With no profile, both opt-ins go as false.
                distributedLedgerNodeController.update(
                    validationOptIn = localProfile?.validationOptIn == true,
                    storageOptIn = localProfile?.storageOptIn == true,
                    storageLimitGb = _state.value.settingsStorageLimitGb,
                )

                // Rewards are left out, so a rewards failure alone keeps the section available.
                // The error flag simply mirrors this value.
                val unavailable = !profilesResponse.isSuccessful &&
                    !statusResponse.isSuccessful

                _state.update {
                    it.copy(
                        isDistributedLedgerLoading = false,
                        distributedLedgerProfile = localProfile,
                        distributedLedgerStatus = statusBody,
                        distributedLedgerRewards = rewardBody,
                        distributedLedgerUnavailable = unavailable,
                        distributedLedgerError = unavailable,
                    )
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.tag("ValidatorVM").w(e, "distributed ledger status unavailable")
                // Only the flags change; the profile, status and rewards from the last good load
                // stay in state.
                _state.update {
                    it.copy(
                        isDistributedLedgerLoading = false,
                        distributedLedgerUnavailable = true,
                        distributedLedgerError = true,
                    )
                }
            }
        }
    }

    /**
     * The defaults are read from state at call time. Each intent therefore changes one flag and
     * resends the other as currently loaded, or false with no profile.
     */
    private fun updateDistributedLedgerProfile(
        validationOptIn: Boolean = _state.value.distributedLedgerProfile?.validationOptIn ?: false,
        storageOptIn: Boolean = _state.value.distributedLedgerProfile?.storageOptIn ?: false,
    ) {
        // Skips while an earlier update is marked in progress. The flag itself is set only inside
        // the launched coroutine.
        if (_state.value.isDistributedLedgerUpdating) return
        viewModelScope.launch {
            _state.update { it.copy(isDistributedLedgerUpdating = true) }
            try {
                // The storage limit sent is the draft value in state, which may not have been
                // saved yet.
                val response = validatorApi.upsertDistributedLedgerProfile(
                    distributedLedgerNodeIdentity.buildProfileRequest(
                        validationOptIn = validationOptIn,
                        storageOptIn = storageOptIn,
                        storageLimitGb = _state.value.settingsStorageLimitGb,
                    )
                )
                val profile = response.body()
                // A success status with an empty body is treated as a failure.
                if (response.isSuccessful && profile != null) {
                    _state.update {
                        it.copy(
                            isDistributedLedgerUpdating = false,
                            distributedLedgerProfile = profile,
                            distributedLedgerUnavailable = false,
                            distributedLedgerError = false,
                        )
                    }
                    // The controller receives the opt-ins the server returned. The reload that
                    // follows syncs it again from the freshly fetched profile.
                    distributedLedgerNodeController.update(
                        validationOptIn = profile.validationOptIn,
                        storageOptIn = profile.storageOptIn,
                        storageLimitGb = _state.value.settingsStorageLimitGb,
                    )
                    loadDistributedLedgerData()
                } else {
                    // On failure the existing profile stays as it was; only the error flag is
                    // raised.
                    _state.update {
                        it.copy(
                            isDistributedLedgerUpdating = false,
                            distributedLedgerError = true,
                        )
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.tag("ValidatorVM").w(e, "distributed ledger opt-in update failed")
                _state.update {
                    it.copy(
                        isDistributedLedgerUpdating = false,
                        distributedLedgerError = true,
                    )
                }
            }
        }
    }
}
