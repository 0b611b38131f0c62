/*
 * Holds the investor cabinet screen state as separate StateFlows, each filled by a repository call
 * launched in viewModelScope that writes its flow only on success, so a failed load keeps the
 * previous value. The init block loads wallet, earnings history, reinvest settings, analytics,
 * native tokens, premium entitlement, pricing and the money hub, and starts listening to messaging
 * events. It does not load the dashboard: uiState stays Loading until onScreenResumed starts the
 * polling loop or refreshNow or loadDashboard is called. Polling runs until onScreenPaused or
 * onCleared. Its delay grows when data is unchanged or requests fail, shrinks when data changes,
 * and has a floor set by battery level. An EarningDistributed event or a Disconnected to Connected
 * change in the messaging connection triggers an immediate refresh.
 */
package com.raldenor.feature.investor_cabinet

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.repository.InvestorCabinetRepository
import com.raldenor.core.data.repository.MoneyHubRepository
import com.raldenor.core.data.repository.NetworkPulseData
import com.raldenor.core.data.repository.NetworkPulseRepository
import com.raldenor.core.network.api.MoneyHubResponse
import com.raldenor.core.network.model.response.investor.DailyEarningDto
import com.raldenor.core.network.model.response.investor.EarningsChartPoint
import com.raldenor.core.network.model.response.investor.InvestorROIResponse
import com.raldenor.core.network.model.response.investor.InvestorPricingResponse
import com.raldenor.core.network.model.response.investor.NativeTokenBalanceDto
import com.raldenor.core.network.model.response.investor.PremiumEntitlementDto
import com.raldenor.core.network.model.response.investor.SourceBreakdownItem
import com.raldenor.core.network.model.response.investor.WalletStatusResponse
import com.raldenor.domain.marketplace.repository.MarketplaceRepository
import com.raldenor.shared.messaging.transport.MessagingEventSource
import com.raldenor.shared.messaging.transport.WsConnectionState
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The application context is used only to read the sticky battery broadcast in batteryAdaptiveMin.
 */
@HiltViewModel
class InvestorCabinetViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val repository: InvestorCabinetRepository,
    internal val marketplaceRepository: MarketplaceRepository,
    private val messagingEventSource: MessagingEventSource,
    private val networkPulseRepository: NetworkPulseRepository,
    private val moneyHubRepository: MoneyHubRepository,
) : ViewModel() {

    /**
     * Stays null until the first successful loadMoneyHub, and a failed reload keeps the last
     * value.
     */
    private val _moneyHub = MutableStateFlow<MoneyHubResponse?>(null)
    val moneyHub: StateFlow<MoneyHubResponse?> = _moneyHub.asStateFlow()

    /**
     * Passed through from the repository; nothing in this class writes to it.
     */
    val networkPulse: StateFlow<NetworkPulseData?> = networkPulseRepository.pulse

    /**
     * Only loadDashboard and handleLoadError change this state.
     */
    private val _uiState = MutableStateFlow<InvestorDashboardUiState>(
        InvestorDashboardUiState.Loading
    )
    val uiState: StateFlow<InvestorDashboardUiState> = _uiState.asStateFlow()

    private val _earningsHistory = MutableStateFlow<List<DailyEarningDto>>(emptyList())
    val earningsHistory: StateFlow<List<DailyEarningDto>> = _earningsHistory.asStateFlow()

    private val _walletStatus = MutableStateFlow<WalletStatusResponse?>(null)
    val walletStatus: StateFlow<WalletStatusResponse?> = _walletStatus.asStateFlow()

    private val _exportState = MutableStateFlow(InvestorExportUiState())
    val exportState: StateFlow<InvestorExportUiState> = _exportState.asStateFlow()

    /**
     * Per-source history cache keyed by source id. toggleSourceHistory adds entries and nothing
     * removes them, so collapsing and re-expanding a source does not fetch it again.
     */
    private val _sourceHistories = MutableStateFlow<Map<Int, List<DailyEarningDto>>>(emptyMap())
    val sourceHistories: StateFlow<Map<Int, List<DailyEarningDto>>> = _sourceHistories.asStateFlow()

    /**
     * At most one source is expanded at a time; null means none is.
     */
    private val _expandedSourceId = MutableStateFlow<Int?>(null)
    val expandedSourceId: StateFlow<Int?> = _expandedSourceId.asStateFlow()

    // Analytics
    private val _analyticsPeriod = MutableStateFlow("30d")
    /**
     * Used by loadAnalytics whenever it is called without an explicit period.
     */
    val analyticsPeriod: StateFlow<String> = _analyticsPeriod.asStateFlow()

    private val _earningsChart = MutableStateFlow<List<EarningsChartPoint>>(emptyList())
    val earningsChart: StateFlow<List<EarningsChartPoint>> = _earningsChart.asStateFlow()

    private val _roiData = MutableStateFlow<InvestorROIResponse?>(null)
    val roiData: StateFlow<InvestorROIResponse?> = _roiData.asStateFlow()

    private val _sourceBreakdown = MutableStateFlow<List<SourceBreakdownItem>>(emptyList())
    val sourceBreakdown: StateFlow<List<SourceBreakdownItem>> = _sourceBreakdown.asStateFlow()

    private val _analyticsLoading = MutableStateFlow(false)
    val analyticsLoading: StateFlow<Boolean> = _analyticsLoading.asStateFlow()

    // WebSocket earning notifications (one-shot)
    internal val _earningNotification = MutableStateFlow<String?>(null)
    /**
     * Holds text such as "+$12.50 from Pool" until clearEarningNotification. A newer event
     * overwrites a message that has not been shown yet.
     */
    val earningNotification: StateFlow<String?> = _earningNotification.asStateFlow()

    // Reinvest settings
    private val _reinvestEnabled = MutableStateFlow(false)
    /**
     * These reinvest defaults are shown until loadSupplementalData or saveReinvestSettings
     * replaces them with server values.
     */
    val reinvestEnabled: StateFlow<Boolean> = _reinvestEnabled.asStateFlow()

    private val _reinvestPercent = MutableStateFlow(50)
    val reinvestPercent: StateFlow<Int> = _reinvestPercent.asStateFlow()

    private val _reinvestMinThreshold = MutableStateFlow(100.0)
    val reinvestMinThreshold: StateFlow<Double> = _reinvestMinThreshold.asStateFlow()

    private val _reinvestTargetYears = MutableStateFlow(1)
    val reinvestTargetYears: StateFlow<Int> = _reinvestTargetYears.asStateFlow()

    private val _reinvestLoading = MutableStateFlow(false)
    val reinvestLoading: StateFlow<Boolean> = _reinvestLoading.asStateFlow()

    private val _reinvestSaveSuccess = MutableStateFlow(false)
    /**
     * Stays true until clearReinvestSaveSuccess. A failed save leaves it false and sets no error
     * flow, so the UI sees only reinvestLoading go back to false.
     */
    val reinvestSaveSuccess: StateFlow<Boolean> = _reinvestSaveSuccess.asStateFlow()

    private val _nativeTokens = MutableStateFlow<List<NativeTokenBalanceDto>>(emptyList())
    val nativeTokens: StateFlow<List<NativeTokenBalanceDto>> = _nativeTokens.asStateFlow()

    private val _claimingBlockchainId = MutableStateFlow<String?>(null)
    /**
     * Non-null while a claim is in flight. It guards every chain, so only one claim can run at a
     * time.
     */
    val claimingBlockchainId: StateFlow<String?> = _claimingBlockchainId.asStateFlow()

    private val _claimError = MutableStateFlow<String?>(null)
    val claimError: StateFlow<String?> = _claimError.asStateFlow()

    fun loadMoneyHub() {
        viewModelScope.launch {
            moneyHubRepository.getMoneyHub()
                .onSuccess { _moneyHub.value = it }
        }
    }

    fun loadNativeTokens() {
        viewModelScope.launch {
            repository.getNativeTokenBalances()
                .onSuccess { response -> _nativeTokens.value = response.tokens }
        }
    }

    fun claimNativeTokenRewards(blockchainId: String) {
        // The guard is checked and set on the calling thread before the launch, so a second tap
        // before the coroutine starts is already rejected.
        if (_claimingBlockchainId.value != null) return // already claiming
        _claimError.value = null
        _claimingBlockchainId.value = blockchainId
        viewModelScope.launch {
            repository.claimNativeTokenRewards(blockchainId)
                .onSuccess {
                    // Успешный claim → подтягиваем актуальный список
                    loadNativeTokens()
                }
                .onFailure { error ->
                    _claimError.value = error.message
                }
            // Released after either outcome. The loadNativeTokens started on success runs
            // separately, so the guard can clear before the refreshed list arrives.
            _claimingBlockchainId.value = null
        }
    }

    fun clearClaimError() {
        _claimError.value = null
    }

    private val _premiumEntitlement = MutableStateFlow<PremiumEntitlementDto?>(null)
    val premiumEntitlement: StateFlow<PremiumEntitlementDto?> = _premiumEntitlement.asStateFlow()

    private val _pricing = MutableStateFlow<InvestorPricingResponse?>(null)
    val pricing: StateFlow<InvestorPricingResponse?> = _pricing.asStateFlow()

    /**
     * On failure the pricing flow keeps its earlier value, which is null if no load has succeeded.
     */
    private fun loadPricing() {
        viewModelScope.launch {
            repository.getPricing()
                .onSuccess { _pricing.value = it }
        }
    }

    /**
     * On success the value is replaced by the first active entitlement. If none is active it
     * becomes null, even if an earlier load found one.
     */
    private fun loadPremiumEntitlement() {
        viewModelScope.launch {
            repository.getPremiumEntitlements()
                .onSuccess { resp ->
                    // Берём первую активную entitlement
                    _premiumEntitlement.value = resp.entitlements.firstOrNull { it.isActive }
                }
            // При ошибке значение не меняется
        }
    }

    // Adaptive polling
    private var pollingInterval = 15_000L
    /**
     * Hash of the last successful dashboard payload. It starts at 0, so the first success counts
     * as changed unless its hash happens to be 0.
     */
    private var lastDataHash = 0
    /**
     * Reset on every successful dashboard load and incremented in handleLoadError. Polling
     * failures surface only once this reaches 3.
     */
    private var consecutiveErrors = 0
    /**
     * Holds the single polling loop; startPolling cancels the previous one before starting
     * another.
     */
    private var pollingJob: Job? = null
    private var wsEventsJob: Job? = null

    // Интервалы в миллисекундах
    private val POLL_MIN_MS = 15_000L      // минимум
    private val POLL_NORMAL_MS = 15_000L   // дефолт
    /**
     * Larger than POLL_MAX_MS. The battery floor is applied after the backoff cap, so below 20%
     * charge the effective delay is 300 000 ms even though pollingInterval itself never exceeds
     * 120 000.
     */
    private val POLL_SLEEP_MS = 300_000L   // 5 минут — заряд ниже 20%
    private val POLL_ECO_MS = 45_000L      // 45 секунд — заряд ниже 50%
    /**
     * Caps only the backoff growth of pollingInterval, not the battery floor.
     */
    private val POLL_MAX_MS = 120_000L     // 2 минуты — максимум замедления

    /**
     * Set when requestWalletChange or cancelWalletChange fails. A new request clears it first; a
     * cancel does not.
     */
    private val _walletChangeError = MutableStateFlow<String?>(null)
    val walletChangeError: StateFlow<String?> = _walletChangeError.asStateFlow()

    private val _walletChangeLoading = MutableStateFlow(false)
    val walletChangeLoading: StateFlow<Boolean> = _walletChangeLoading.asStateFlow()

    /**
     * Each call launches its own coroutine, so these loads run concurrently and do not depend on
     * their order.
     */
    init {
        loadSupplementalData()
        loadNativeTokens()
        loadPremiumEntitlement()
        loadPricing()
        loadMoneyHub()
        observeEarningEvents()
    }

    /**
     * The earnings collector is kept in wsEventsJob and cancelled before it is replaced. Both
     * collectors run in viewModelScope, so they keep working while polling is paused.
     */
    private fun observeEarningEvents() {
        // Earnings events
        wsEventsJob?.cancel()
        wsEventsJob = viewModelScope.launch {
            messagingEventSource.serverEvents.collect { event ->
                if (event.event == "EarningDistributed") {
                    val amountUsd = event.payload["amountUsd"] as? String ?: "?"
                    val sourceName = event.payload["sourceName"] as? String ?: "Source"
                    // The first dollar sign is literal and the second starts the template. For
                    // example, amountUsd "12.50" and sourceName "Pool" give "+$12.50 from Pool".
                    _earningNotification.value = "+$$amountUsd from $sourceName"
                    // This also runs while the screen is paused, so an event can still load the
                    // dashboard without the polling loop.
                    refreshNow() // мгновенное обновление при событии
                }
            }
        }

        // WS connection state — триггер refresh при реконнекте
        viewModelScope.launch {
            // Seeded with the current value because a StateFlow replays it on collect. The first
            // emission then compares the state with itself and does not trigger a refresh.
            var prevState = messagingEventSource.connectionStateFlow.value
            messagingEventSource.connectionStateFlow.collect { newState ->
                val wasOffline = prevState == WsConnectionState.Disconnected
                val isOnline = newState == WsConnectionState.Connected
                // Only a Disconnected value followed directly by a Connected value counts. Because
                // StateFlow is conflated, an intermediate state triggers nothing if the collector
                // observes it.
                if (wasOffline && isOnline) {
                    refreshNow() // восстановление WS = новые данные
                }
                prevState = newState
            }
        }
    }

    fun clearEarningNotification() { _earningNotification.value = null }

    /**
     * The flows are set from the server response s, not from the arguments, so any values the
     * server adjusts are what the UI shows. reinvestLoading resets whether the save succeeds or
     * fails.
     */
    fun saveReinvestSettings(enabled: Boolean, percent: Int, minThreshold: Double, targetYears: Int) {
        viewModelScope.launch {
            _reinvestLoading.value = true
            repository.updateReinvestSettings(enabled, percent, minThreshold, targetYears)
                .onSuccess { s ->
                    _reinvestEnabled.value = s.enabled
                    _reinvestPercent.value = s.reinvestPercent
                    _reinvestMinThreshold.value = s.minThresholdUsd
                    _reinvestTargetYears.value = s.targetYears
                    _reinvestSaveSuccess.value = true
                }
            _reinvestLoading.value = false
        }
    }

    fun clearReinvestSaveSuccess() { _reinvestSaveSuccess.value = false }

    /**
     * The three requests run concurrently but are awaited in a fixed order, so a slow earnings
     * call delays applying the wallet and reinvest results.
     */
    private fun loadSupplementalData() {
        viewModelScope.launch {
            // Параллельно грузим историю, кошелёк и reinvest settings
            val earningsDeferred = async { repository.getEarningsHistory(30) }
            val walletDeferred = async { repository.getWalletStatus() }
            val reinvestDeferred = async { repository.getReinvestSettings() }

            earningsDeferred.await()
                .onSuccess { _earningsHistory.value = it }
            walletDeferred.await()
                .onSuccess { _walletStatus.value = it }
            reinvestDeferred.await()
                .onSuccess { s ->
                    _reinvestEnabled.value = s.enabled
                    _reinvestPercent.value = s.reinvestPercent
                    _reinvestMinThreshold.value = s.minThresholdUsd
                    _reinvestTargetYears.value = s.targetYears
                }
        }
        // Called outside the launched coroutine, so analytics loading starts right away, in
        // parallel with the three requests above.
        loadAnalytics()
    }

    fun refreshWalletStatus() {
        viewModelScope.launch {
            repository.getWalletStatus()
                .onSuccess { _walletStatus.value = it }
        }
    }

    /**
     * Loading is cleared before the result is handled. On success a separate refreshWalletStatus
     * reloads the status, and its errors are not reported.
     */
    fun requestWalletChange(newAddress: String) {
        viewModelScope.launch {
            _walletChangeLoading.value = true
            _walletChangeError.value = null
            val result = repository.requestWalletChange(newAddress)
            _walletChangeLoading.value = false
            result
                .onSuccess { refreshWalletStatus() }
                .onFailure { _walletChangeError.value = it.message ?: "Failed to change wallet" }
        }
    }

    /**
     * Unlike requestWalletChange, this does not clear an earlier walletChangeError before running.
     */
    fun cancelWalletChange() {
        viewModelScope.launch {
            _walletChangeLoading.value = true
            val result = repository.cancelWalletChange()
            _walletChangeLoading.value = false
            result
                .onSuccess { refreshWalletStatus() }
                .onFailure { _walletChangeError.value = it.message ?: "Failed to cancel" }
        }
    }

    fun clearWalletChangeError() { _walletChangeError.value = null }

    /**
     * The period string is stored first, then passed unchanged to the chart request.
     */
    fun setAnalyticsPeriod(period: String) {
        _analyticsPeriod.value = period
        loadAnalytics(period)
    }

    fun loadAnalytics(period: String? = null) {
        // The period is read before launching, so a later setAnalyticsPeriod does not change this
        // request.
        val p = period ?: _analyticsPeriod.value
        viewModelScope.launch {
            _analyticsLoading.value = true
            val chartDeferred = async { repository.getEarningsChart(p) }
            val roiDeferred = async { repository.getROI() }
            val breakdownDeferred = async { repository.getSourceBreakdown() }

            // Each part is applied independently. A failed part keeps its old data, and
            // analyticsLoading resets regardless.
            chartDeferred.await().onSuccess { _earningsChart.value = it.data }
            roiDeferred.await().onSuccess { _roiData.value = it }
            breakdownDeferred.await().onSuccess { _sourceBreakdown.value = it.sources }

            _analyticsLoading.value = false
        }
    }

    /**
     * The first iteration loads immediately. loadDashboard returns as soon as its coroutine is
     * launched, so the delay is counted from the start of a load, and a slow request can overlap
     * the next one.
     */
    private fun startPolling() {
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            while (isActive) {
                loadDashboard(isPolling = true)
                // Адаптивный интервал с учётом батареи
                val effectiveInterval = pollingInterval.coerceAtLeast(batteryAdaptiveMin())
                delay(effectiveInterval)
            }
        }
    }

    /**
     * Возвращает адаптивный минимальный интервал на основе уровня батареи.
     * При низком заряде без зарядки интервал увеличивается.
     */
    private fun batteryAdaptiveMin(): Long {
        // Passing a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
        // registering anything. The status is read again on every polling iteration.
        val batteryStatus = context.registerReceiver(null,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        // For example, level 9 with scale 50 gives 18%, which selects the sleep interval. If level
        // or scale is missing, 100% is assumed, so there is no slowdown.
        val batteryPct = if (level >= 0 && scale > 0) (level * 100 / scale) else 100
        // A charging or full battery removes the slowdown at any charge level.
        val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL
        return when {
            isCharging -> POLL_MIN_MS
            batteryPct < 20 -> POLL_SLEEP_MS
            batteryPct < 50 -> POLL_ECO_MS
            else -> POLL_MIN_MS
        }
    }

    /**
     * A non-polling call shows Loading first, which replaces any Success on screen. Polling calls
     * keep the current screen until the result arrives.
     */
    fun loadDashboard(isPolling: Boolean = false) {
        if (!isPolling) {
            _uiState.value = InvestorDashboardUiState.Loading
        }

        viewModelScope.launch {
            try {
                val dashboardDeferred = async { repository.getDashboard() }
                val balanceDeferred = async { fetchUnifiedBalance() }

                val dashboardResult = dashboardDeferred.await()
                // If the balance lookup gives null or no customerBalance, the dashboard shows a
                // zero available balance instead of failing.
                val balanceData = balanceDeferred.await()

                dashboardResult.fold(
                    onSuccess = { data ->
                        val newHash = data.hashCode()
                        if (newHash != lastDataHash) {
                            lastDataHash = newHash
                            pollingInterval = POLL_MIN_MS
                        } else {
                            pollingInterval = (pollingInterval * 1.5).toLong().coerceAtMost(POLL_MAX_MS)
                        }
                        consecutiveErrors = 0

                        _uiState.value = InvestorDashboardUiState.Success(
                            data = data,
                            availableBalanceUsd = balanceData?.customerBalance ?: BigDecimal.ZERO,
                        )
                    },
                    onFailure = { error ->
                        handleLoadError(isPolling, error.message ?: "Failed to load")
                    },
                )
            } catch (e: Exception) {
                // Cancellation is rethrown so that clearing viewModelScope is not shown as a load
                // error. Cancelling pollingJob does not reach this coroutine, because it is
                // launched directly in viewModelScope.
                if (e is CancellationException) throw e
                handleLoadError(isPolling, e.message ?: "Unexpected error")
            }
        }
    }

    /**
     * An existing Success is never replaced by Error, so stale data stays visible. A manual load
     * has already set Loading, so its failure does show Error. Each failure doubles the delay: 15
     * 000, 30 000, 60 000, then the 120 000 cap.
     */
    private fun handleLoadError(isPolling: Boolean, message: String) {
        consecutiveErrors++
        // При поллинге ошибка показывается только после нескольких неудач подряд
        if (!isPolling || consecutiveErrors >= 3) {
            val current = _uiState.value
            if (current !is InvestorDashboardUiState.Success) {
                _uiState.value = InvestorDashboardUiState.Error(message)
            }
        }
        pollingInterval = (pollingInterval * 2).coerceAtMost(POLL_MAX_MS)
    }

    /**
     * Tapping the expanded source collapses it, and tapping another one switches to it. Failed
     * fetches are not cached, so expanding the same source again retries the request.
     */
    fun toggleSourceHistory(sourceId: Int) {
        if (_expandedSourceId.value == sourceId) {
            _expandedSourceId.value = null
            return
        }
        _expandedSourceId.value = sourceId

        if (_sourceHistories.value.containsKey(sourceId)) return

        viewModelScope.launch {
            repository.getSourceEarningsHistory(sourceId, 30)
                .onSuccess { history ->
                    _sourceHistories.value = _sourceHistories.value + (sourceId to history)
                }
        }
    }

    /**
     * When Success is already shown this runs as a polling load, so there is no Loading flash and
     * single failures are tolerated. The reset interval matters only until that load's result
     * adjusts it again.
     */
    fun refreshNow() {
        pollingInterval = POLL_MIN_MS
        loadDashboard(isPolling = _uiState.value is InvestorDashboardUiState.Success)
    }

    fun renewPosition(
        positionId: String,
        durationYears: Int,
        paymentCurrency: String,
        onResult: (success: Boolean, error: String?) -> Unit,
    ) {
        // viewModelScope runs on the main dispatcher, so onResult is called there. On success the
        // callback runs before the dashboard refresh starts; a failure triggers no refresh.
        viewModelScope.launch {
            repository.renewPosition(positionId, durationYears, paymentCurrency)
                .onSuccess {
                    onResult(true, null)
                    refreshNow()
                }
                .onFailure { error ->
                    onResult(false, error.message)
                }
        }
    }

    fun exportEarningsReport(period: String, sourceId: Int?) {
        viewModelScope.launch {
            // Earlier error and message values are cleared so a stale result is not shown during a
            // new export.
            _exportState.value = _exportState.value.copy(
                isExporting = true,
                error = null,
                message = null,
            )
            // A successful payload waits in pendingDocument for the UI to save it. Each of
            // onExportSaved, onExportCancelled and onExportSaveFailed then clears it, so a
            // document is handled only once.
            repository.exportEarningsReport(period, sourceId)
                .onSuccess { payload ->
                    _exportState.value = _exportState.value.copy(
                        isExporting = false,
                        pendingDocument = payload,
                    )
                }
                .onFailure { error ->
                    _exportState.value = _exportState.value.copy(
                        isExporting = false,
                        error = error.message ?: "Failed to export report",
                    )
                }
        }
    }

    fun onExportSaved() {
        // isExporting is not touched here because a successful export already set it to false.
        _exportState.value = _exportState.value.copy(
            pendingDocument = null,
            message = "Report saved",
        )
    }

    fun onExportCancelled() {
        _exportState.value = _exportState.value.copy(
            pendingDocument = null,
            isExporting = false,
        )
    }

    fun onExportSaveFailed(message: String) {
        _exportState.value = _exportState.value.copy(
            pendingDocument = null,
            isExporting = false,
            error = message,
        )
    }

    fun dismissExportMessage() {
        // pendingDocument is left as it is, so dismissing a message does not drop an unsaved
        // export.
        _exportState.value = _exportState.value.copy(
            message = null,
            error = null,
        )
    }

    /** Запускает поллинг дашборда. */
    fun onScreenResumed() {
        // startPolling replaces any running loop, so each resume loads the dashboard immediately.
        startPolling()
    }

    /** Останавливает поллинг дашборда. */
    fun onScreenPaused() {
        // Dashboard loads that are already in flight still finish, because they are separate
        // launches.
        pollingJob?.cancel()
        pollingJob = null
    }

    override fun onCleared() {
        // viewModelScope is also cancelled on clear, which stops the event collectors and any
        // pending loads.
        pollingJob?.cancel()
        super.onCleared()
    }
}
