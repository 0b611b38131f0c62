/*
 * Drives a marketplace screen by keeping one MarketplaceState in a StateFlow and sending one-shot
 * MarketplaceEffect events through a buffered channel. The UI passes each MarketplaceIntent to
 * onIntent, which hands it to a private handler that replaces the state through copy. On creation,
 * loadData fetches plans, availability and balance one after another in a single coroutine, so the
 * balance step already sees the stored plan list. Ordering reads the selected plan and billing
 * type, calls createOrder, and reports the outcome both in state and as an effect.
 */
package com.raldenor.feature.marketplace

import dagger.hilt.android.lifecycle.HiltViewModel
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.domain.marketplace.model.BillingType
import com.raldenor.domain.marketplace.model.Plan
import com.raldenor.domain.marketplace.repository.MarketplaceRepository
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class MarketplaceViewModel @Inject constructor(
    private val repository: MarketplaceRepository
) : ViewModel() {

    private val _state = MutableStateFlow(MarketplaceState())
    val state: StateFlow<MarketplaceState> = _state.asStateFlow()

    /**
     * Buffered, so effects sent while no collector is active wait in the channel; receiveAsFlow
     * hands each effect to only one collector.
     */
    private val _effects = Channel<MarketplaceEffect>(Channel.BUFFERED)
    val effects: Flow<MarketplaceEffect> = _effects.receiveAsFlow()

    init {
        loadData()
    }

    fun onIntent(intent: MarketplaceIntent) {
        when (intent) {
            is MarketplaceIntent.LoadPlans -> loadData()
            is MarketplaceIntent.SelectPlan -> selectPlan(intent.plan)
            is MarketplaceIntent.SelectBillingType -> selectBillingType(intent.billingType)
            is MarketplaceIntent.ShowOrderDialog -> showOrderDialog()
            is MarketplaceIntent.DismissOrderDialog -> dismissOrderDialog()
            is MarketplaceIntent.ConfirmOrder -> confirmOrder()
            is MarketplaceIntent.DismissError -> dismissError()
        }
    }

    /**
     * The three requests run in order, and a failure in one does not stop the next. A failed plans
     * or balance request sets the generic error text, while a failed availability request is only
     * logged.
     */
    private fun loadData() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }

            // Load plans
            repository.getPlans().fold(
                onSuccess = { plans ->
                    _state.update {
                        // Keeps only active plans, in ascending sortOrder; for example, active
                        // plans with sortOrder 3 and 1 become [1, 3].
                        it.copy(
                            plans = plans.filter { plan -> plan.isActive }
                                .sortedBy { plan -> plan.sortOrder }
                        )
                    }
                },
                onFailure = { error ->
                    Log.w("MarketplaceViewModel", "Failed to load plans", error)
                    _state.update { it.copy(error = "Произошла ошибка. Попробуйте позже") }
                }
            )

            // Load availability
            repository.getAvailability().fold(
                onSuccess = { availability ->
                    _state.update { it.copy(availability = availability) }
                },
                onFailure = { error ->
                    Log.e("MarketplaceViewModel", "Failed to load availability", error)
                }
            )

            val balanceResult = repository.getBalance()
            balanceResult.fold(
                onSuccess = { info ->
                    val balance = info.balance
                    _state.update {
                        it.copy(
                            balance = balance,
                            selectedPlan = if (info.activeOrders == 0 && it.selectedPlan == null && it.plans.isNotEmpty()) {
                                it.plans.firstOrNull()
                            } else {
                                it.selectedPlan
                            },
                        )
                    }
                },
                onFailure = { error ->
                    Log.w("MarketplaceViewModel", "Failed to load balance", error)
                    _state.update { it.copy(error = "Произошла ошибка. Попробуйте позже") }
                }
            )

            // Runs after every branch, including failures, so the loading flag always clears once
            // all three requests have returned.
            _state.update { it.copy(isLoading = false) }
        }
    }

    private fun selectPlan(plan: Plan) {
        _state.update { it.copy(selectedPlan = plan) }
    }

    private fun selectBillingType(billingType: BillingType) {
        _state.update { it.copy(selectedBillingType = billingType) }
    }

    private fun showOrderDialog() {
        // With insufficient balance the dialog stays closed and a top-up navigation effect is sent
        // instead; send can suspend, so it runs inside a coroutine.
        if (_state.value.hasInsufficientBalance) {
            viewModelScope.launch { _effects.send(MarketplaceEffect.NavigateToTopUp) }
        } else {
            _state.update { it.copy(showOrderDialog = true) }
        }
    }

    private fun dismissOrderDialog() {
        _state.update { it.copy(showOrderDialog = false) }
    }

    private fun confirmOrder() {
        // The state is read once before launching, so the plan and billing type sent are the ones
        // selected at confirm time. Without a selected plan the call does nothing.
        val currentState = _state.value
        val plan = currentState.selectedPlan ?: return

        viewModelScope.launch {
            _state.update { it.copy(orderInProgress = true) }

            repository.createOrder(plan.id, currentState.selectedBillingType)
                .fold(
                    onSuccess = { order ->
                        _state.update { it.copy(showOrderDialog = false, orderInProgress = false) }
                        _effects.send(MarketplaceEffect.OrderCreated(order.id))
                    },
                    onFailure = { error ->
                        Log.w("MarketplaceViewModel", "Failed to confirm order", error)
                        val msg = "Произошла ошибка. Попробуйте позже"
                        _state.update {
                            // A failure closes the dialog and stores the message in state, and the
                            // same text is also sent as a ShowError effect.
                            it.copy(
                                error = msg,
                                showOrderDialog = false,
                                orderInProgress = false
                            )
                        }
                        _effects.send(MarketplaceEffect.ShowError(msg))
                    }
                )
        }
    }

    private fun dismissError() {
        _state.update { it.copy(error = null) }
    }
}

private const val TAG = "MarketplaceViewModel"
