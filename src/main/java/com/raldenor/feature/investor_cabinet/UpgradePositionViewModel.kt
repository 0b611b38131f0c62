/*
 * Drives a screen that buys extra share in an existing investor position and exposes everything
 * through one state flow. initPosition stores the position and its remaining term, then loads
 * pricing and the dashboard; edits to the amount or currency rerun recalculate, which derives the
 * USD cost, the cost in the wallet currency and whether the wallet can afford it. submitUpgrade
 * builds an idempotency key from position, amount text and currency, and records the position's
 * share before sending. When a send ends with an unknown outcome, any later dashboard load goes
 * through applyDashboard, which can mark the upgrade as succeeded once the added share shows up.
 */
package com.raldenor.feature.investor_cabinet

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.raldenor.core.data.idempotency.IntentFingerprint
import com.raldenor.core.data.idempotency.IntentIdempotencyKey
import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.repository.InvestorCabinetRepository
import com.raldenor.core.network.model.response.investor.InvestorDashboardResponse

import dagger.hilt.android.lifecycle.HiltViewModel

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

import javax.inject.Inject

import kotlin.math.ceil

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class UpgradePositionViewModel @Inject constructor(
    private val repository: InvestorCabinetRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val _state = MutableStateFlow(UpgradePositionState())
    val state: StateFlow<UpgradePositionState> = _state.asStateFlow()
    /**
     * Every attempt's key is derived through this one instance, so a resend with the same
     * position, amount text and currency gets the same key as the attempt before it.
     */
    private val upgradeKey = IntentIdempotencyKey(savedStateHandle, "investor_upgrade_position")

    /** An upgrade that has been sent but not yet confirmed, together with the
     * position's share read before sending. A later dashboard showing the added
     * share settles it. [key] is the [IntentIdempotencyKey.keyFor] digest of the
     * attempt, not the raw fingerprint. */
    private class PendingUpgrade(
        val key: String,
        val positionId: String,
        val shareBefore: Double,
        val additionalShare: Double
    )
    /**
     * Set only when the pre-send snapshot yielded a share for the position. Cleared when the
     * upgrade succeeds or is settled from a dashboard.
     */
    private var pendingUpgrade: PendingUpgrade? = null
    /**
     * Held so that repeated prompts for the same unknown outcome start at most one dashboard check
     * at a time.
     */
    private var unconfirmedCheck: Job? = null

    /**
     * The amount text and selected currency are kept, while dialogs, errors and the success flag
     * are reset for the new position.
     */
    fun initPosition(positionId: String, currentSharePercent: Double, expiresAt: String) {
        val (days, years) = computeRemainingYears(expiresAt)
        _state.update {
            it.copy(
                positionId = positionId,
                currentSharePercent = currentSharePercent,
                expiresAt = expiresAt,
                remainingYears = years,
                remainingDays = days,
                error = null,
                upgradeSuccess = false,
                showConfirmDialog = false,
                showUnconfirmedRetryDialog = false,
                isCheckingUnconfirmed = false
            )
        }
        loadPricing()
        loadWalletBalances()
    }

    fun setAdditionalShare(text: String) {
        // Accepts digits with at most one dot and up to four decimals, such as "12.5", ".25" or
        // "3.". Input like "1.23456" leaves the state unchanged, and an empty string is let
        // through so the field can be cleared.
        if (text.isNotEmpty() && !text.matches(Regex("^\\d*\\.?\\d{0,4}$"))) return
        _state.update { it.copy(additionalShareText = text, error = null) }
        recalculate()
    }

    fun setCurrency(currency: String) {
        _state.update { it.copy(selectedCurrency = currency) }
        recalculate()
    }

    fun showConfirm() {
        _state.update { it.copy(showConfirmDialog = true) }
    }

    fun dismissConfirm() {
        _state.update { it.copy(showConfirmDialog = false) }
    }

    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    fun confirmUpgrade() {
        submitUpgrade(allowUnconfirmedRetry = false)
    }

    fun confirmUnconfirmedRetry() {
        // A resend waits while the dashboard check runs, because that check may still show the
        // earlier attempt was applied.
        if (_state.value.isCheckingUnconfirmed) return
        _state.update { it.copy(showUnconfirmedRetryDialog = false) }
        submitUpgrade(allowUnconfirmedRetry = true)
    }

    /** Hides the unconfirmed-retry prompt without submitting anything and without
     * cancelling [unconfirmedCheck], which keeps running and can still settle the
     * upgrade. */
    fun dismissUnconfirmedRetry() {
        _state.update { it.copy(showUnconfirmedRetryDialog = false) }
    }

    private fun submitUpgrade(allowUnconfirmedRetry: Boolean) {
        val s = _state.value
        // Blocks a second send while one is in flight.
        if (s.isUpgrading) return
        // Text that passed the input filter but is not a number, such as "." or "", returns here
        // with no error shown.
        val additionalShare = s.additionalShareText.toDoubleOrNull() ?: return
        if (additionalShare <= 0) {
            _state.update { it.copy(error = "Enter a valid additional share percent") }
            return
        }
        val key = upgradeKey.keyFor(
            IntentFingerprint.of(
                s.positionId,
                IntentFingerprint.amount(s.additionalShareText),
                s.selectedCurrency
            )
        )
        // Captured before sending, so a failed explicit retry is still treated as unknown below.
        val unknown = upgradeKey.isOutcomeUnknown(key)
        // Without an explicit retry, the user is prompted instead of sending, and the dashboard is
        // checked in the background in case the earlier attempt already landed.
        if (unknown && !allowUnconfirmedRetry) {
            _state.update {
                it.copy(
                    showConfirmDialog = false,
                    showUnconfirmedRetryDialog = true,
                    isCheckingUnconfirmed = true
                )
            }
            if (unconfirmedCheck?.isActive != true) {
                unconfirmedCheck = viewModelScope.launch {
                    try {
                        repository.getDashboard().getOrNull()?.let { applyDashboard(it) }
                    } finally {
                        // Runs even if the check is cancelled or throws, so the retry button is
                        // never left blocked.
                        _state.update { it.copy(isCheckingUnconfirmed = false) }
                    }
                }
            }
            return
        }
        _state.update {
            it.copy(
                isUpgrading = true,
                error = null,
                showConfirmDialog = false,
                showUnconfirmedRetryDialog = false
            )
        }
        viewModelScope.launch {
            // The snapshot is bounded at SNAPSHOT_TIMEOUT_MS so a slow dashboard cannot delay the
            // send for long; a timeout or failure gives null.
            val snapshot = withTimeoutOrNull(SNAPSHOT_TIMEOUT_MS) {
                repository.getDashboard().getOrNull()
            }
            // The share before sending lets a later dashboard prove an unconfirmed
            // upgrade was applied; without a snapshot nothing is tracked.
            val shareBefore = snapshot?.let { PositionsSnapshot.of(it.safePositions).shareOf(s.positionId) }
            // A null share from the snapshot leaves nothing tracked, so an unknown outcome from
            // this send cannot be settled automatically.
            pendingUpgrade = shareBefore?.let {
                PendingUpgrade(
                    key = key,
                    positionId = s.positionId,
                    shareBefore = it,
                    additionalShare = additionalShare
                )
            }
            repository.upgradePosition(s.positionId, additionalShare, s.selectedCurrency, key)
                .fold(
                    onSuccess = {
                        upgradeKey.complete(key)
                        pendingUpgrade = null
                        _state.update { it.copy(isUpgrading = false, upgradeSuccess = true) }
                    },
                    onFailure = { error ->
                        if (MutationOutcome.isUnknown(error) || unknown) {
                            // The key stays marked unknown, so the next confirm shows the retry
                            // prompt rather than sending straight away.
                            upgradeKey.markOutcomeUnknown(key)
                            _state.update {
                                it.copy(
                                    isUpgrading = false,
                                    error = "operation_outcome_unknown"
                                )
                            }
                            // Reloading the dashboard refreshes balances and may also settle the
                            // upgrade through applyDashboard.
                            loadWalletBalances()
                        } else {
                            _state.update {
                                it.copy(
                                    isUpgrading = false,
                                    error = if (MutationOutcome.isNotSent(error)) {
                                        "request_not_sent"
                                    } else {
                                        // Failures that are neither unknown nor not-sent show the
                                        // error's own message, or a generic text when it has none.
                                        error.message ?: "Upgrade failed"
                                    }
                                )
                            }
                        }
                    }
                )
        }
    }

    private fun loadPricing() {
        // isLoading tracks only the pricing request, not the dashboard.
        _state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            repository.getPricing().fold(
                onSuccess = { pricing ->
                    _state.update { it.copy(pricing = pricing, isLoading = false) }
                    recalculate()
                },
                onFailure = { error ->
                    _state.update {
                        it.copy(isLoading = false, error = error.message ?: "Failed to load pricing")
                    }
                }
            )
        }
    }

    private fun loadWalletBalances() {
        viewModelScope.launch {
            repository.getDashboard().getOrNull()?.let { applyDashboard(it) }
        }
    }

    private fun applyDashboard(dashboard: InvestorDashboardResponse) {
        // A missing balances list is treated as empty, which leaves the selected balance at 0.0.
        val balances = dashboard.balances.orEmpty()
        _state.update { s ->
            val balance = balances.firstOrNull { it.currency == s.selectedCurrency }
            s.copy(walletBalances = balances, selectedCurrencyBalance = balance?.amount ?: 0.0)
        }
        // When pricing is loaded, recalculate replaces selectedCurrencyBalance using a
        // case-insensitive currency match. Before that, the exact-case match above stands.
        recalculate()
        // Settles after the balances are applied, so both updates come from the same dashboard.
        settleIfUpgradeAppeared(dashboard)
    }

    /** Marks a pending upgrade with an unknown outcome as succeeded once the
     * dashboard positions show it was applied. */
    private fun settleIfUpgradeAppeared(dashboard: InvestorDashboardResponse) {
        val pending = pendingUpgrade ?: return
        // Only an attempt still marked unknown is settled. A send that failed plainly keeps its
        // pending record, but this check leaves it untouched.
        if (!upgradeKey.isOutcomeUnknown(pending.key)) return
        val applied = PurchaseEvidence.upgradeApplied(
            positionId = pending.positionId,
            shareBefore = pending.shareBefore,
            additionalShare = pending.additionalShare,
            after = dashboard.safePositions
        )
        if (applied) {
            upgradeKey.complete(pending.key)
            pendingUpgrade = null
            _state.update { it.copy(upgradeSuccess = true, error = null, showUnconfirmedRetryDialog = false) }
        }
    }

    private fun recalculate() {
        val s = _state.value
        // Until pricing arrives, the cost fields keep their previous values.
        val pricing = s.pricing ?: return
        val additionalShare = s.additionalShareText.toDoubleOrNull() ?: 0.0

        // The multiplier must match the remaining years exactly, otherwise 1.0 is used.
        val multiplier = pricing.safeMultipliers
            .firstOrNull { it.years == s.remainingYears }?.multiplier ?: 1.0

        // For example, a base rate of 100, a share of 0.5 and a multiplier of 1.2 give a cost of
        // 60 USD.
        val costUsd = pricing.baseRateUsd * additionalShare * multiplier

        val walletBalance = s.walletBalances.firstOrNull {
            it.currency.equals(s.selectedCurrency, ignoreCase = true)
        }
        val balanceAmount = walletBalance?.amount ?: 0.0
        val balanceUsd = walletBalance?.usdValue ?: 0.0

        // The rate is USD per unit of the wallet currency. A balance of 2 units worth 4000 USD
        // gives 2000, so a cost of 60 USD becomes 0.03 units. Without a usable balance, the USD
        // figure is reused as is.
        val costCrypto = if (balanceAmount > 0 && balanceUsd > 0) {
            val rate = balanceUsd / balanceAmount
            costUsd / rate
        } else costUsd

        _state.update {
            it.copy(
                calculatedCostUsd = costUsd,
                calculatedCostCrypto = costCrypto,
                selectedCurrencyBalance = balanceAmount,
                canAfford = costCrypto > 0 && balanceAmount >= costCrypto
            )
        }
    }

    private fun computeRemainingYears(expiresAt: String): Pair<Long, Int> {
        return try {
            // Only the first ten characters are parsed, so a timestamp such as
            // "2030-06-01T00:00:00Z" is read as its date.
            val expiry = LocalDate.parse(expiresAt.take(10), DateTimeFormatter.ISO_LOCAL_DATE)
            val today = LocalDate.now()
            val totalDays = ChronoUnit.DAYS.between(today, expiry).coerceAtLeast(0L)
            // For example, 400 days gives ceil(1.096) = 2 years, and an expired position gives 0
            // days, which is raised to 1. The result is capped at 7.
            val years = ceil(totalDays / 365.0).toInt().coerceIn(1, 7)
            totalDays to years
        } catch (_: Exception) {
            // An unparsable expiry falls back to 0 days and 1 year.
            0L to 1
        }
    }

    private companion object {
        const val SNAPSHOT_TIMEOUT_MS = 3000L
    }

}
