/*
 * Loads a token's overview, current price and price history from TokenApi and publishes them as
 * one TokenInfoUiState through a StateFlow. refresh runs the three fetches in parallel and merges
 * them in a single update. selectPeriod reloads only the history for a new chart period. Screens
 * send Retry and SelectPeriod through onIntent. Each fetch helper turns HTTP errors and exceptions
 * into null or an empty list, so only cancellation escapes them. That lets the merge step decide
 * between partial data and a full error.
 */
package com.raldenor.feature.profile

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.extensions.isFinite
import com.raldenor.core.common.util.ResourceProvider
import com.raldenor.feature.profile.R
import com.raldenor.feature.profile.data.PricePointDto
import com.raldenor.feature.profile.data.TokenApi
import com.raldenor.feature.profile.data.TokenOverviewResponse
import com.raldenor.feature.profile.data.TokenPriceResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class TokenInfoViewModel @Inject constructor(
    private val tokenApi: TokenApi,
    private val res: ResourceProvider
) : ViewModel() {

    companion object {
        private const val TAG = "TokenInfoViewModel"
        /** Minimum delay between consecutive refresh calls (ms) */
        private const val MIN_REFRESH_INTERVAL_MS = 1000L
    }

    /**
     * Only this ViewModel writes the state, and it does so through update. The UI collects the
     * read-only state flow.
     */
    private val _state = MutableStateFlow(TokenInfoUiState())
    val state: StateFlow<TokenInfoUiState> = _state.asStateFlow()

    /** Tracks the in-flight refresh so it can be cancelled if a new one starts */
    private var refreshJob: Job? = null
    /**
     * Wall-clock time of the last refresh that was accepted. It starts at 0, so the first call is
     * never throttled.
     */
    private var lastRefreshTime = 0L

    init {
        Log.d(TAG, "TokenInfoViewModel initialized")
        // The first load starts as soon as the ViewModel is created. This also sets
        // lastRefreshTime, so a Retry within the next second is dropped.
        refresh()
    }

    fun onIntent(intent: TokenInfoIntent) {
        when (intent) {
            is TokenInfoIntent.Retry -> {
                Log.d(TAG, "Retry requested")
                refresh()
            }
            is TokenInfoIntent.SelectPeriod -> {
                Log.d(TAG, "Period selected: ${intent.period}")
                selectPeriod(intent.period)
            }
        }
    }

    private fun selectPeriod(period: String) {
        // Picking the period that is already selected does nothing. This avoids a redundant
        // history request.
        if (period == _state.value.selectedPeriod) return
        _state.update { it.copy(selectedPeriod = period, isChartLoading = true) }
        // This job is not stored in refreshJob, so a refresh does not cancel it. Only the clearing
        // of viewModelScope does.
        viewModelScope.launch {
            val history = fetchHistory(period)
            // Keeps only prices that parse as BigDecimal and pass isFinite. For example, ["1.5",
            // "abc"] becomes [1.5] while history keeps both points.
            val parsed = history.mapNotNull { it.price.toBigDecimalOrNull()?.takeIf { v -> v.isFinite() } }
            if (isActive) {
                // If the user picked another period while this request ran, the state is left
                // unchanged. The newer selection then owns the chart fields.
                _state.update { if (it.selectedPeriod == period) it.copy(history = history, chartPrices = parsed, isChartLoading = false) else it }
            }
        }
    }

    fun refresh() {
        // Throttle: prevent rapid consecutive refresh calls
        val now = System.currentTimeMillis()
        // Calls at 1000 ms and 1500 ms: the second is dropped. A call at 2000 ms passes, because
        // 2000 - 1000 is not below 1000. A dropped call changes no state.
        if (now - lastRefreshTime < MIN_REFRESH_INTERVAL_MS) {
            Log.d(TAG, "Refresh throttled - too soon after last refresh")
            return
        }
        // The time is recorded before launching, so a request that later fails still blocks
        // retries for one second.
        lastRefreshTime = now

        // Cancel any in-flight refresh before starting a new one
        refreshJob?.cancel()
        Log.d(TAG, "Starting refresh")
        refreshJob = viewModelScope.launch {
            _state.update {
                // Before any overview exists this shows a full loading state. After that it shows
                // a refresh indicator over the existing content.
                it.copy(
                    isLoading = it.overview == null,
                    isRefreshing = it.overview != null,
                    error = null
                )
            }

            // Fetch all data in parallel, using current state selectedPeriod
            val selectedPeriod = _state.value.selectedPeriod
            // The period is captured first, so the history request and the later comparison refer
            // to the same period.
            val overviewDeferred = async { fetchOverview() }
            val priceDeferred = async { fetchPrice() }
            val historyDeferred = async { fetchHistory(selectedPeriod) }

            // The awaits run in order but the requests run concurrently. None of them throws
            // except on cancellation, because the helpers absorb failures.
            val overview = overviewDeferred.await()
            val price = priceDeferred.await()
            val history = historyDeferred.await()

            // Check if coroutine was cancelled while waiting for results
            if (!isActive) {
                Log.d(TAG, "Coroutine cancelled - skipping state update")
                return@launch
            }

            // If all requests failed, show error state
            val hasPartialData = overview != null || price != null || history.isNotEmpty()
            // An empty history counts as no data. The error state appears only when the overview
            // and price are also null.
            if (!hasPartialData) {
                Log.w(TAG, "All requests failed - showing error state")
                _state.update {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        error = res.getString(R.string.token_info_error_load_failed)
                    )
                }
                return@launch
            }

            // Parse history prices (skip NaN/Infinity values)
            val chartPrices = history.mapNotNull { it.price.toBigDecimalOrNull()?.takeIf { v -> v.isFinite() } }

            Log.d(TAG, "Refresh completed - overview:$overview, price:$price, history_size:${history.size}, chartPrices:${chartPrices.size}")

            // Single atomic state update with all 3 results
            _state.update {
                // History and chartPrices are written only if the selected period still matches
                // the captured one. Otherwise the newer selectPeriod result is kept.
                it.copy(
                    isLoading = false,
                    isRefreshing = false,
                    overview = overview,
                    price = price,
                    history = if (it.selectedPeriod == selectedPeriod) history else it.history,
                    error = null,
                    chartPrices = if (it.selectedPeriod == selectedPeriod) chartPrices else it.chartPrices
                )
            }
        }
    }

    private suspend fun fetchOverview(): TokenOverviewResponse? {
        return try {
            // CancellationException is rethrown so that a cancelled refresh stops. Any other
            // exception, or a non-2xx response, yields null. A successful response with no body
            // also yields null.
            val response = tokenApi.getTokenOverview()
            if (response.isSuccessful) {
                response.body()
            } else {
                Log.w(TAG, "fetchOverview failed: code=${response.code()}")
                null
            }
        } catch (e: CancellationException) {
            // Don't swallow coroutine cancellation - rethrow immediately
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "fetchOverview exception", e)
            null
        }
    }

    private suspend fun fetchPrice(): TokenPriceResponse? {
        return try {
            val response = tokenApi.getTokenPrice()
            if (response.isSuccessful) {
                response.body()
            } else {
                Log.w(TAG, "fetchPrice failed: code=${response.code()}")
                null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "fetchPrice exception", e)
            null
        }
    }

    /**
     * Returns the points for the period, defaulting to "24h". A missing body or missing points
     * list gives an empty list, just as a failure does.
     */
    private suspend fun fetchHistory(period: String = "24h"): List<PricePointDto> {
        return try {
            val response = tokenApi.getPriceHistory(period)
            if (response.isSuccessful) {
                response.body()?.points ?: emptyList()
            } else {
                Log.w(TAG, "fetchHistory failed: code=${response.code()}")
                emptyList()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "fetchHistory exception", e)
            emptyList()
        }
    }

    override fun onCleared() {
        super.onCleared()
        Log.d(TAG, "ViewModel cleared - cancelling refresh job")
        // Cancels the stored refresh job. A selectPeriod job is not tracked here.
        refreshJob?.cancel()
    }
}
