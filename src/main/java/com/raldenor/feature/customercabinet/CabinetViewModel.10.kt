/*
 * Drives the cabinet's funds-transfer flow from the fields held in a shared MutableStateFlow of
 * CabinetState. submitTransfer checks those fields and, for large amounts, asks for a second
 * confirmation. It then builds an idempotency key from the normalized intent and runs the
 * repository transfer in viewModelScope. The result is written back to state, and one-shot
 * messages go out through the effects channel. setTransferAmountPercentage fills the amount field
 * from the selected asset's balance.
 */
package com.raldenor.feature.customercabinet

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.repository.TransferOutcome
import com.raldenor.core.data.repository.WalletRepository
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CabinetViewModel(
    private val repository: CabinetRepository,
    private val authRepository: AuthRepository,
    private val walletRepository: WalletRepository,
) : ViewModel() {

    companion object {
        private const val TAG = "CabinetViewModel"
    }

    /**
     * State is seeded once from the auth repository's current state when the ViewModel is
     * constructed.
     */
    private val _state = MutableStateFlow(CabinetState(auth = authRepository.currentState))
    /** Client idempotency key for transfer submission. */
    private val transferKey =
        com.raldenor.core.data.idempotency.IntentIdempotencyKey(
            "transfer",
            walletRepository,
        )

    /** Target and amount of the transfer currently being submitted. */
    private var inFlightTransfer: Pair<String, String>? = null
    /**
     * Holds the coroutine launched for the current submission.
     */
    private var transferJob: Job? = null

    /**
     * Buffered, so a send from a coroutine only suspends once the buffer is full. Each effect is
     * received by a single collector.
     */
    private val _effects = Channel<CabinetEffect>(capacity = Channel.BUFFERED)
    private fun submitTransfer() {
        val s = _state.value
        // Stops a second submission while one is running, whether that shows in the job check or
        // in the submitting flag.
        if (isTransferInFlight() || s.isTransferSubmitting) return

        val target = s.transferTarget
        val amountStr = s.transferAmount
        val password = s.transferPassword

        // Blank input is ignored silently, with no error effect.
        if (target.isBlank() || amountStr.isBlank() || password.isBlank()) {
            return
        }

        val amount = try {
            amountStr.toDouble()
        } catch (e: NumberFormatException) {
            viewModelScope.launch { _effects.send(CabinetEffect.ShowError(R.string.cabinet_error_invalid_amount)) }
            return
        }

        // Warn if the amount exceeds 50% of the holdings of the selected asset
        val selectedAsset = s.selectedTransferAsset
        // A missing or unparsable balance counts as 0.0, so any positive amount raises the
        // warning. With a balance of "100", an amount of 60 exceeds 50 and shows the dialog. A
        // second call made while the flag is set goes on to submit.
        val holdingAmount = s.transferAssetBalances[selectedAsset]?.toDoubleOrNull() ?: 0.0
        if (amount > holdingAmount * 0.5 && !s.showTransferConfirmWarning) {
            _state.update { it.copy(showTransferConfirmWarning = true) }
            return // 1st confirm → show warning dialog
        }

        // Generate idempotency key from normalized target + amount + asset.
        val key = transferKey.keyFor(
            com.raldenor.core.data.idempotency.IntentFingerprint.of(
                target.trim().lowercase(),
                com.raldenor.core.data.idempotency.IntentFingerprint.amount(amountStr),
                s.selectedTransferAsset,
            ),
        )
        // True when an earlier attempt with this key ended with an unknown outcome.
        val isRetryOfUnknownOutcome = transferKey.isOutcomeUnknown(key)

        // Clearing the warning flag here means the next large submission asks for confirmation
        // again.
        _state.update { it.copy(isTransferSubmitting = true, isTransferPasswordVisible = true, showTransferConfirmWarning = false) }
        inFlightTransfer = target to amountStr

        transferJob = viewModelScope.launch {
            val result = walletRepository.transferFunds(
                recipientHashId = target,
                amount = amount,
                password = password,
                asset = s.selectedTransferAsset,
                idempotencyKey = key,
            )
            val error = result.exceptionOrNull()
            if (error == null) {
                // The key is completed for every successful outcome before the outcome is handled.
                transferKey.complete(key)
                val outcome = result.getOrThrow()
                when (outcome) {
                    TransferOutcome.COMPLETED -> {
                        _state.update { it.copy(isTransferSubmitting = false, transferSuccess = true, isTransferPasswordVisible = false) }
                        loadData() // Refresh balance after successful transfer
                        // Leaves the success state visible for two seconds before the dialog
                        // closes.
                        delay(2000)
                        _state.update { it.copy(showTransferDialog = false, transferSuccess = false) }
                    }
                    TransferOutcome.PENDING_APPROVAL,
                    TransferOutcome.ALREADY_REGISTERED -> {
                        _state.update { it.copy(showTransferDialog = false, isTransferSubmitting = false, isTransferPasswordVisible = false) }
                        loadData()
                        val resId = if (outcome == TransferOutcome.PENDING_APPROVAL) {
                            R.string.cabinet_transfer_pending_approval
                        } else {
                            R.string.cabinet_transfer_already_registered
                        }
                        _effects.send(CabinetEffect.ShowSuccess(resId, isNote = true))
                    }
                }
            } else {
                Log.e(TAG, "Transfer failed", error)
                _state.update { it.copy(isTransferSubmitting = false, isTransferPasswordVisible = false) }

                // An error counts as unknown if it is classed that way itself. It also counts as
                // unknown if an earlier attempt with this key ended unknown and the server did not
                // reject the password.
                val isUnknown = MutationOutcome.isUnknown(error) ||
                    (isRetryOfUnknownOutcome && !isPasswordRejection(error))

                if (isUnknown) {
                    // Marking the key makes isOutcomeUnknown true for it on a later attempt, which
                    // feeds the check above.
                    transferKey.markOutcomeUnknown(key)
                    loadData()
                    _effects.send(
                        CabinetEffect.ShowError(
                            R.string.cabinet_transfer_result_unknown,
                            isRetryable = true,
                        )
                    )
                } else {
                    // Confirmed rejection: map the server error to a message.
                    val messageRes = when {
                        // Conditions are tried top to bottom and the first substring match wins. A
                        // message with no match, or a null message, gets the generic error.
                        error.message?.contains("invalid_password") == true -> R.string.cabinet_error_invalid_password
                        error.message?.contains("insufficient_balance") == true -> R.string.cabinet_error_insufficient_balance
                        error.message?.contains("recipient_not_found") == true -> R.string.cabinet_error_recipient_not_found
                        error.message?.contains("transfer_to_self") == true -> R.string.cabinet_error_transfer_to_self
                        error.message?.contains("rate_limited") == true -> R.string.cabinet_error_rate_limited
                        else -> R.string.cabinet_error_transfer_generic
                    }
                    _effects.send(CabinetEffect.ShowError(messageRes))
                }
            }
        }
    }

    /**
     * Set transfer amount as a percentage of the selected asset balance.
     * @param percentage 0.25 = 25%, 0.5 = 50%, 0.75 = 75%, 1.0 = MAX
     */
    private fun setTransferAmountPercentage(percentage: Double) {
        // NaN and infinite factors leave the amount unchanged.
        if (!percentage.isFinite()) return
        val s = _state.value
        // If the selected asset has no parsable balance, the USD available balance is used
        // instead.
        val assetBalance = s.transferAssetBalances[s.selectedTransferAsset]
            ?.toBigDecimalOrNull() ?: s.availableBalanceUsd
        if (assetBalance.compareTo(BigDecimal.ZERO) <= 0) {
            _state.update { it.copy(transferAmount = "0") }
            return
        }
        // The result is truncated to four decimals. For example, 12.34567 × 0.5 = 6.172835 becomes
        // 6.1728. toPlainString keeps the text free of exponent notation.
        val amount = assetBalance.multiply(BigDecimal.valueOf(percentage))
            .setScale(4, RoundingMode.DOWN)
        _state.update { it.copy(transferAmount = amount.toPlainString()) }
        loadFeePreview()
    }
}
