/*
 * Drives a premium purchase screen. It fetches the user's entitlements and dashboard balance in
 * parallel, tracks which entitlement is selected and what amount is typed, checks that amount
 * locally, then submits a purchase through the repository. All screen state lives in one
 * MutableStateFlow of PremiumUiState, which is replaced through copy on each change and exposed
 * read-only. loadEntitlements runs at construction and again after each successful purchase.
 * getSelectedEntitlement returns null until a selected id is set and found in the loaded list, so
 * the amount and buy actions do nothing before that.
 */
package com.raldenor.feature.investor_cabinet

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.repository.InvestorCabinetRepository
import com.raldenor.core.network.model.response.investor.PremiumEntitlementDto
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class PremiumViewModel @Inject constructor(
    private val repository: InvestorCabinetRepository
) : ViewModel() {

    private val _state = MutableStateFlow(PremiumUiState())
    val state: StateFlow<PremiumUiState> = _state.asStateFlow()

    init {
        loadEntitlements()
    }

    fun loadEntitlements() {
        viewModelScope.launch {
            // Clears any load error before fetching; purchase messages are left as they are.
            _state.value = _state.value.copy(isLoading = true, error = null)
            try {
                // coroutineScope ties the two async calls together, so an exception from either
                // cancels the other and reaches the catch below.
                coroutineScope {
                    val entitlementsDeferred = async { repository.getPremiumEntitlements() }
                    val dashboardDeferred = async { repository.getDashboard() }

                    // On success, the previous selection is kept only if that id is still present
                    // and active. Otherwise the first active entitlement is chosen, and if none is
                    // active the old id stays. Example: "b" is selected but is now inactive, and
                    // the list is [a inactive, c active], so the selection becomes "c".
                    val entitlementsResult = entitlementsDeferred.await()
                    val dashboardResult = dashboardDeferred.await()

                    // Get USDT balance from dashboard (ignore failure)
                    val dashboard = dashboardResult.getOrNull()
                    // Takes the first balance whose currency contains USDT, ignoring case. If the
                    // dashboard failed or has no such balance, the previous balance is kept
                    // instead of being zeroed.
                    val usdt = dashboard?.safeBalances
                        ?.find { it.safeCurrency.contains("USDT", ignoreCase = true) }
                        ?.amount ?: _state.value.usdtBalance

                    // Handle entitlements result
                    entitlementsResult.fold(
                        onSuccess = { response ->
                            val activeEntitlements = response.entitlements
                            val firstActive = activeEntitlements.firstOrNull { it.isActive }

                            _state.value = _state.value.copy(
                                isLoading = false,
                                entitlements = activeEntitlements,
                                usdtBalance = usdt,
                                selectedEntitlementId = _state.value.selectedEntitlementId
                                    ?.takeIf { id -> activeEntitlements.any { it.id == id && it.isActive } }
                                    ?: firstActive?.id ?: _state.value.selectedEntitlementId
                            )
                        },
                        onFailure = { error ->
                            _state.value = _state.value.copy(
                                isLoading = false,
                                error = error.message ?: "Failed to load entitlements"
                            )
                        }
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope stops the coroutine instead of
                // showing up as an error message.
                throw e
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = e.message ?: "Failed to load entitlements"
                )
            }
        }
    }

    /**
     * Switching entitlement clears the typed amount and purchase messages, because they belong to
     * the previous entitlement.
     */
    fun selectEntitlement(id: String) {
        _state.value = _state.value.copy(
            selectedEntitlementId = id,
            amountText = "",
            purchaseError = null,
            purchaseSuccess = null
        )
    }

    /**
     * Only purchaseError is cleared; a shown purchaseSuccess stays.
     */
    fun setAmount(text: String) {
        _state.value = _state.value.copy(
            amountText = text,
            purchaseError = null
        )
    }

    fun setMaxAmount() {
        val entitlement = getSelectedEntitlement()
        if (entitlement != null) {
            // The smaller of quota and balance, truncated to two decimals. Example: remainingUsd
            // 150.0 and balance 87.456 give "87.45". Rounding down keeps the value within both
            // checks in buyPnode.
            val maxAmount = minOf(entitlement.remainingUsd, _state.value.usdtBalance)
            // Dot-separated so that toDoubleOrNull() in buyPnode can parse it
            val formatted = BigDecimal.valueOf(maxAmount).setScale(2, RoundingMode.DOWN).toPlainString()
            _state.value = _state.value.copy(
                amountText = formatted,
                purchaseError = null
            )
        }
    }

    fun getSelectedEntitlement(): PremiumEntitlementDto? {
        val selectedId = _state.value.selectedEntitlementId ?: return null
        return _state.value.entitlements.find { it.id == selectedId }
    }

    fun buyPnode() {
        // With no selected entitlement, the tap is ignored without a message.
        val entitlement = getSelectedEntitlement() ?: return
        // A comma decimal such as "87,45" parses to null and yields "Enter a valid amount".
        val amount = _state.value.amountText.toDoubleOrNull()

        // Validate amount
        if (amount == null || amount <= 0) {
            _state.value = _state.value.copy(purchaseError = "Enter a valid amount")
            return
        }
        // The checks run in order and only the first failure is reported. Example: amount 200 with
        // remaining 150 and balance 100 reports the quota, not the balance.
        if (amount > entitlement.remainingUsd) {
            _state.value = _state.value.copy(purchaseError = "Amount exceeds remaining quota")
            return
        }
        if (amount > _state.value.usdtBalance) {
            _state.value = _state.value.copy(purchaseError = "Insufficient USDT balance")
            return
        }

        viewModelScope.launch {
            _state.value = _state.value.copy(isPurchasing = true, purchaseError = null)
            try {
                // On success the result is stored and loadEntitlements starts its own coroutine,
                // so the quota and balance reflect the purchase.
                repository.buyPremiumPnode(entitlement.id, amount).fold(
                    onSuccess = { result ->
                        _state.value = _state.value.copy(
                            isPurchasing = false,
                            purchaseSuccess = result
                        )
                        loadEntitlements() // Refresh data after purchase
                    },
                    onFailure = { error ->
                        _state.value = _state.value.copy(
                            isPurchasing = false,
                            purchaseError = error.message ?: "Purchase failed"
                        )
                    }
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isPurchasing = false,
                    purchaseError = e.message ?: "Purchase failed"
                )
            }
        }
    }

    /**
     * Clears only the success result; purchase errors are cleared separately by clearError.
     */
    fun dismissSuccess() {
        _state.value = _state.value.copy(purchaseSuccess = null)
    }

    fun clearError() {
        _state.value = _state.value.copy(purchaseError = null)
    }
}
