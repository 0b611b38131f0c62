package com.raldenor.feature.customercabinet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.repository.WalletRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Loaders that fetch the transfer fee preview, recent recipients, multi-asset
// balances and transfer limits, and push their results into the cabinet state.
class CabinetViewModel(
    private val walletRepository: WalletRepository
) : ViewModel() {

    private val _state = MutableStateFlow(CabinetState())
    val state: StateFlow<CabinetState> = _state.asStateFlow()

    private fun loadFeePreview() {
        // The snapshot is taken before launching, so the request uses the asset and amount as they
        // were at call time, even if the user edits them while it runs.
        val state = _state.value
        // An empty or non-numeric amount sends no request and leaves the fee fields as they were;
        // zero and negative amounts are skipped the same way.
        val amount = state.transferAmount.toDoubleOrNull() ?: return
        if (amount <= 0.0) return
        viewModelScope.launch {
            // Using update rather than assigning to value keeps changes made by the other loaders
            // running at the same time.
            _state.update { it.copy(isFeeLoading = true) }
            walletRepository.previewTransferFee(state.selectedTransferAsset, amount)
                .onSuccess { preview ->
                    _state.update {
                        it.copy(
                            feeRate = preview.fee_rate,
                            feeAmount = preview.fee_amount,
                            netAmount = preview.net_amount,
                            isFeeLoading = false
                        )
                    }
                }
                .onFailure {
                    // Only the flag is cleared, so fee values from an earlier successful preview
                    // stay on screen.
                    _state.update { current -> current.copy(isFeeLoading = false) }
                }
        }
    }

    private fun loadRecentRecipients() {
        viewModelScope.launch {
            _state.update { it.copy(isRecentRecipientsLoading = true) }
            walletRepository.getRecentRecipients()
                .onSuccess { list ->
                    _state.update { current ->
                        current.copy(
                            // Fall back to the e-mail when no username is set
                            recentRecipients = list.map { r ->
                                RecentRecipientDto(r.username ?: r.email, r.email)
                            },
                            isRecentRecipientsLoading = false
                        )
                    }
                }
                .onFailure {
                    _state.update { current -> current.copy(isRecentRecipientsLoading = false) }
                }
        }
    }

    private fun loadMultiAssetBalances() {
        viewModelScope.launch {
            // There is no loading flag here, and a failure leaves the previous balances unchanged.
            walletRepository.getMultiAssetBalances()
                .onSuccess { list ->
                    // Entries without an asset type are skipped
                    val balances = list.mapNotNull { b ->
                        val type = b.asset_type
                        // A missing available amount becomes an empty string, and toMap keeps the
                        // last entry when an asset type repeats.
                        if (type.isNullOrBlank()) null else type to (b.available ?: "")
                    }.toMap()
                    _state.update { it.copy(customAssetBalances = balances) }
                }
        }
    }

    private fun loadTransferLimits() {
        viewModelScope.launch {
            _state.update { it.copy(isLimitsLoading = true) }
            walletRepository.getTransferLimits()
                .onSuccess { limits ->
                    _state.update {
                        it.copy(
                            transferLimitsDailyUsed = limits.daily_used,
                            transferLimitsDailyMax = limits.daily_limit,
                            transferLimitsWeeklyUsed = limits.weekly_used,
                            transferLimitsWeeklyMax = limits.weekly_limit,
                            transferLimitsMonthlyUsed = limits.monthly_used,
                            transferLimitsMonthlyMax = limits.monthly_limit,
                            isLimitsLoading = false
                        )
                    }
                }
                .onFailure {
                    // The earlier limit values are kept on failure; only the spinner stops.
                    _state.update { current -> current.copy(isLimitsLoading = false) }
                }
        }
    }
}
