/*
 * Runs the referral withdrawal dialog by editing a shared ReferralState flow. showDialog fills in
 * the form and a new idempotency key, and the update methods record what the user types. confirm
 * checks that input, then calls the repository inside the given scope. Input errors and mapped
 * request failures go into the state's error field. On success the dialog closes, the key is
 * cleared, a WithdrawalSuccess effect is sent and then the success callback runs.
 */
package com.raldenor.feature.referral

import com.raldenor.domain.referral.repository.ReferralRepository
import java.math.BigDecimal
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Delegate handling the withdrawal flow.
 *
 * @param scope coroutine scope used to launch withdrawal requests
 * @param state shared mutable state flow
 * @param effects shared effects channel
 * @param repository referral repository for withdrawal API calls
 * @param onWithdrawalSuccess callback invoked after a successful withdrawal
 */
class ReferralWithdrawDelegate(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val state: MutableStateFlow<ReferralState>,
    private val effects: Channel<ReferralEffect>,
    private val repository: ReferralRepository,
    private val onWithdrawalSuccess: () -> Unit,
) {
    /**
     * Fills the amount with the whole available balance as a plain decimal string, such as 12.5
     * rather than exponent notation. Each opening gets a new key, so repeated confirms inside one
     * dialog share that key.
     */
    fun showDialog() {
        val idempotencyKey = java.util.UUID.randomUUID().toString()
        state.update {
            it.copy(
                showWithdrawDialog = true,
                withdrawAmount = it.availableToWithdraw.toPlainString(),
                withdrawWallet = "",
                withdrawIdempotencyKey = idempotencyKey,
            )
        }
    }

    fun dismissDialog() {
        state.update { it.copy(showWithdrawDialog = false) }
    }

    fun updateAmount(amount: String) {
        state.update { it.copy(withdrawAmount = amount) }
    }

    fun updateWallet(wallet: String) {
        state.update { it.copy(withdrawWallet = wallet) }
    }

    fun confirm() {
        // An amount that fails to parse, such as an empty field or 1,5, makes confirm return
        // without setting any error.
        val amount = state.value.withdrawAmount.toBigDecimalOrNull() ?: return
        val wallet = state.value.withdrawWallet.trim()
        // A new random key is used when none is stored, such as after a success cleared it, but
        // that key is not written back to state.
        val idempotencyKey = state.value.withdrawIdempotencyKey.ifBlank { java.util.UUID.randomUUID().toString() }
        // Only the 0x prefix and the total length of 42 are checked here.
        if (wallet.isBlank() || !wallet.startsWith("0x") || wallet.length != 42) {
            state.update { it.copy(error = ReferralError.InvalidWallet) }
            return
        }
        // Runs after the wallet check, so a bad wallet is reported first. 4.99 is rejected, while
        // 5 and 5.00 pass because BigDecimal comparison ignores scale.
        if (amount < BigDecimal.valueOf(5.0)) {
            state.update { it.copy(error = ReferralError.MinWithdrawal) }
            return
        }
        scope.launch {
            // Set inside the coroutine before the suspending repository call, so the in-progress
            // flag covers the whole request.
            state.update { it.copy(withdrawInProgress = true) }
            val result = repository.requestWithdrawal(amount, wallet, idempotencyKey)
            // Both branches clear withdrawInProgress. On success the effect is sent before the
            // callback runs, and send can suspend while the channel is full.
            result.fold(
                onSuccess = {
                    state.update {
                        // Clearing the key means a later confirm without reopening the dialog uses
                        // a fresh key.
                        it.copy(
                            withdrawInProgress = false,
                            showWithdrawDialog = false,
                            withdrawIdempotencyKey = "",
                        )
                    }
                    effects.send(ReferralEffect.WithdrawalSuccess)
                    onWithdrawalSuccess()
                },
                onFailure = { error ->
                    val mapped = mapError(error)
                    state.update { it.copy(withdrawInProgress = false, error = mapped) }
                },
            )
        }
    }

    /**
     * Logs the failure, then tests the message in order by case-insensitive substring. A null
     * message gives WithdrawalFailed with an empty string. Any message containing insufficient or
     * minimum maps to MinWithdrawal, so "Insufficient balance" becomes MinWithdrawal.
     */
    private fun mapError(error: Throwable): ReferralError {
        android.util.Log.w("ReferralWithdrawDelegate", "confirmWithdraw failed", error)
        val msg = error.message ?: return ReferralError.WithdrawalFailed("")
        return when {
            msg.contains("wallet_not_bound", ignoreCase = true) -> ReferralError.WalletNotBound
            msg.contains("wallet_address_mismatch", ignoreCase = true) -> ReferralError.WalletMismatch
            msg.contains("insufficient", ignoreCase = true) ||
            msg.contains("minimum", ignoreCase = true) ||
            msg.contains("below minimum", ignoreCase = true) -> ReferralError.MinWithdrawal
            else -> ReferralError.WithdrawalFailed(msg)
        }
    }
}
