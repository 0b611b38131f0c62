/*
 * Runs the proxy-plan screen: the UI sends ProxyIntent values to onIntent, which either edits
 * ProxyUiState directly or starts a coroutine that calls ProxyRepository and writes the result
 * back. Screen state lives in one StateFlow and is updated by copy. One-off events go through a
 * separate effects channel. A plan must be selected before confirming, since subscribing reads the
 * stored selectedPlanId.
 */
package com.raldenor.feature.customercabinet

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.repository.ProxyRepository
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ProxyViewModel @Inject constructor(
    private val proxyRepository: ProxyRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ProxyUiState())
    val state: StateFlow<ProxyUiState> = _state.asStateFlow()

    /**
     * BUFFERED lets send hold events while nothing collects them, and receiveAsFlow gives each
     * event to a single collector, so messages are not replayed the way state is.
     */
    private val _effects = Channel<ProxyEffect>(Channel.BUFFERED)
    val effects: Flow<ProxyEffect> = _effects.receiveAsFlow()

    /**
     * Loading starts as soon as the ViewModel is created, so the screen does not have to send
     * LoadData itself.
     */
    init { onIntent(ProxyIntent.LoadData) }

    fun onIntent(intent: ProxyIntent) {
        when (intent) {
            is ProxyIntent.LoadData -> loadData()
            is ProxyIntent.SelectPlan -> _state.value = _state.value.copy(
                selectedPlanId = intent.planId, showSubscribeDialog = true
            )
            is ProxyIntent.ConfirmSubscribe -> subscribe()
            is ProxyIntent.DismissDialog -> _state.value = _state.value.copy(
                selectedPlanId = null, showSubscribeDialog = false
            )
            is ProxyIntent.RefreshUsage -> refreshUsage(intent.subscriptionId)
        }
    }

    private fun loadData() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, error = null)
            val plans = proxyRepository.getPlans()
            val subs = proxyRepository.getMySubscriptions()
            // A failed call gives an empty list, which replaces any data loaded earlier.
            val plansOk = plans.getOrNull() ?: emptyList()
            val subsOk = subs.getOrNull() ?: emptyList()
            _state.value = _state.value.copy(
                isLoading = false,
                plans = plansOk,
                subscriptions = subsOk,
                error = when {
                    // Plans errors come first: if both calls fail, only the plans message is
                    // shown.
                    plans.isFailure -> plans.exceptionOrNull()?.message
                    subs.isFailure -> subs.exceptionOrNull()?.message
                    else -> null
                }
            )
            // Автоматически загрузить статистику для активной подписки
            val active = subsOk.firstOrNull { it.status == "active" }
            // Only the first subscription whose status is "active" gets its usage fetched, so the
            // single usage field shows that subscription.
            if (active != null) refreshUsage(active.id)
        }
    }

    private fun subscribe() {
        // The plan id is read before launching, so with no selection, confirming does nothing.
        val planId = _state.value.selectedPlanId ?: return
        viewModelScope.launch {
            _state.value = _state.value.copy(isSubscribing = true, showSubscribeDialog = false)
            proxyRepository.subscribe(planId)
                .onSuccess { sub ->
                    _state.value = _state.value.copy(
                        isSubscribing = false,
                        selectedPlanId = null,
                        subscriptions = _state.value.subscriptions + sub,
                    )
                    _effects.send(ProxyEffect.SubscribeSuccess)
                    refreshUsage(sub.id)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(isSubscribing = false)
                    _effects.send(ProxyEffect.ShowMessage(e.message ?: "Ошибка подписки"))
                }
        }
    }

    private fun refreshUsage(subscriptionId: String) {
        viewModelScope.launch {
            // Failures are ignored, so the previous usage stays in state.
            proxyRepository.getUsage(subscriptionId)
                .onSuccess { usage ->
                    _state.value = _state.value.copy(usage = usage)
                }
        }
    }
}
