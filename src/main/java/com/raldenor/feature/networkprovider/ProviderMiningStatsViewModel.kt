/*
 * Loads a provider's mining statistics and device ranking and exposes both through one observable
 * state for the screen. Creating the view model starts two independent coroutines, one per loader,
 * so they may finish in either order. Each loader writes through `update` with `copy` and touches
 * only its own fields, so neither result overwrites the other.
 */
package com.raldenor.feature.networkprovider

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.network.api.ProviderApi
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ProviderMiningStatsViewModel @Inject constructor(
    private val providerApi: ProviderApi
) : ViewModel() {

    /**
     * The single mutable source of state; only this class writes it, while observers read the
     * read-only view below.
     */
    private val _state = MutableStateFlow(ProviderMiningStatsState())
    val state: StateFlow<ProviderMiningStatsState> = _state.asStateFlow()

    init {
        load()
        loadDeviceRanking()
    }

    fun load() {
        viewModelScope.launch {
            // Clearing `error` first means a retry does not keep showing the message from an
            // earlier failure while the new request runs.
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                val response = providerApi.getMiningStats()
                if (response.isSuccessful) {
                    // A successful response with a null body only stops the loading flag and keeps
                    // whatever nodes, types and trend were shown before.
                    response.body()?.let { data ->
                        _state.update {
                            it.copy(
                                isLoading = false,
                                nodes = data.nodes,
                                byType = data.byType,
                                dailyTrend = data.dailyTrend
                            )
                        }
                    } ?: _state.update { it.copy(isLoading = false) }
                } else {
                    // The message is a fixed prefix plus the HTTP status code; for example, a 503
                    // response yields the prefix followed by 503.
                    _state.update { it.copy(isLoading = false, error = "Ошибка ${response.code()}") }
                }
            } catch (e: CancellationException) { throw e } catch (e: Exception) {
                // Cancellation is rethrown above so the coroutine can stop; for other exceptions a
                // null `message` leaves `error` null.
                _state.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    /**
     * With no argument the ranking is requested for the "7d" period.
     */
    fun loadDeviceRanking(period: String = "7d") {
        viewModelScope.launch {
            runCatching {
                providerApi.getDeviceRanking(period)
            }.onSuccess { response ->
                if (response.isSuccessful) {
                    // If the body is null, the ranking becomes empty and `bestNodeId` becomes
                    // null, while the period falls back to the requested argument.
                    val body = response.body()
                    _state.update {
                        it.copy(
                            deviceRanking = body?.ranking ?: emptyList(),
                            bestNodeId = body?.bestNodeId,
                            rankingPeriod = body?.period ?: period
                        )
                    }
                }
            }
            // Failures keep the existing ranking data silently
        }
    }
}
