package com.raldenor.feature.inbox

import android.content.Context
import com.raldenor.core.data.idempotency.IntentFingerprint
import com.raldenor.core.data.idempotency.IntentIdempotencyKey
import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.idempotency.OperationOutcomeUnknownException
import com.raldenor.core.network.api.SendInChatRequest
import com.raldenor.core.network.api.TransferApi
import com.raldenor.core.network.api.WalletApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Owns transfer-sheet and conversation-send flows: opening, fee preview,
 * balance refresh, and dispatching sends through the backend.
 */
internal class InboxTransferDelegate(
    private val scope: CoroutineScope,
    private val state: MutableStateFlow<InboxState>,
    private val appContext: Context,
    private val transferApi: TransferApi,
    private val walletApi: WalletApi,
    private val transferKey: IntentIdempotencyKey,
) {

    // Guards against a rapid double-tap firing two in-chat sends. A repeated
    // request for the same intent reuses the same idempotency key, so the
    // server answers it via the 409 branch below.
    @Volatile
    private var transferInFlight = false

    // Local balance snapshot, keyed by upper-case ticker, so switching the
    // asset needs no round-trip to the server.
    private var cachedBalances: Map<String, Long> = emptyMap()

    // Upper-case ticker of the asset the sheet currently shows a balance for.
    private var selectedTicker: String = "PNODE"

    fun openTransferSheet() {
        // Open instantly from the cached balance (null on first open), then
        // refresh the balances in the background.
        selectedTicker = "PNODE"
        state.update { s ->
            s.copy(transferSheetState = s.transferSheetState.copy(
                show = true,
                isLoading = false,
                error = null,
                success = false,
                notice = null,
                feeRaw = null,
                totalRaw = null,
                feePercent = null,
                balanceRaw = cachedBalances["PNODE"],
            ))
        }
        scope.launch {
            try {
                val response = walletApi.getBalances()
                if (response.isSuccessful) {
                    val balanceList = response.body()?.balances ?: emptyList()
                    // Normalize ticker case so a backend emitting lowercase keys
                    // doesn't produce a silent map miss that leaves the badge blank.
                    cachedBalances = balanceList.mapNotNull { dto ->
                        val type = dto.asset_type
                        // Entries with no asset type are dropped. If two types differ only in
                        // case, toMap keeps the later one.
                        if (type.isNullOrBlank()) return@mapNotNull null
                        val ticker = type.uppercase()
                        // Decimal amount string converted to raw units (1e8 per unit).
                        val pnode = (dto.available ?: "").toDoubleOrNull()?.let { Math.round(it * 1e8) } ?: 0L
                        ticker to pnode
                    }.toMap()
                    // The balances are pushed to the sheet only on a successful response. A
                    // non-2xx status leaves the earlier value in place.
                    state.update { s ->
                        s.copy(transferSheetState = s.transferSheetState.copy(
                            balanceRaw = cachedBalances[selectedTicker],
                        ))
                    }
                }
            } catch (_: Exception) {
                // The existing availablePnode (cached or null) stays, so a
                // stale or absent balance never reads as "$0".
            }
        }
    }

    /**
     * An unknown ticker yields null, which the sheet treats as no balance rather than zero.
     */
    fun updateBalanceForAsset(assetTicker: String) {
        // Normalize ticker case for consistent map lookup.
        selectedTicker = assetTicker.uppercase()
        val balance = cachedBalances[selectedTicker]
        state.update { s ->
            s.copy(transferSheetState = s.transferSheetState.copy(
                balanceRaw = balance,
            ))
        }
    }

    fun dismissTransferSheet() {
        // Fee values and any notice are left in place here. openTransferSheet clears them on the
        // next open.
        state.update { it.copy(transferSheetState = it.transferSheetState.copy(show = false, error = null, success = false)) }
    }

    fun fetchFeePreview(assetTicker: String, amountRaw: Long) {
        scope.launch {
            state.update { s -> s.copy(transferSheetState = s.transferSheetState.copy(isLoading = true, error = null)) }
            try {
                val response = transferApi.getFeePreview(assetTicker, amountRaw)
                if (response.isSuccessful) {
                    val body = response.body()
                    state.update { s -> s.copy(transferSheetState = s.transferSheetState.copy(
                        isLoading = false,
                        feeRaw = body?.fee_raw,
                        totalRaw = body?.total_raw,
                        feePercent = body?.fee_percent,
                    )) }
                } else {
                    // On a non-2xx response the raw error body text is shown. The generic message
                    // is used only when there is no body.
                    val errorText = response.errorBody()?.string() ?: appContext.getString(R.string.transfer_error_unknown)
                    state.update { s -> s.copy(transferSheetState = s.transferSheetState.copy(
                        isLoading = false,
                        error = errorText,
                    )) }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope stops the coroutine instead of showing an
                // error.
                throw e
            } catch (e: Exception) {
                state.update { s -> s.copy(transferSheetState = s.transferSheetState.copy(
                    isLoading = false,
                    error = e.message ?: appContext.getString(R.string.transfer_error_unknown),
                )) }
            }
        }
    }

    /**
     * Sends a confirmed in-chat transfer. The idempotency key is derived from
     * the canonical intent, so a retry of the same intent after an ambiguous
     * failure reuses the same key instead of double-sending.
     */
    fun sendTransfer(
        conversationId: String,
        recipientUserId: String,
        assetTicker: String,
        amountRaw: Long,
    ) {
        // The guard is read and set on the calling thread before any coroutine starts, so a second
        // tap that arrives before the first send finishes returns here without sending.
        if (transferInFlight) return
        val intentFingerprint = IntentFingerprint.of(
            conversationId, recipientUserId, assetTicker, amountRaw,
        )
        val intentKey = transferKey.keyFor(intentFingerprint)
        // Read before this attempt runs. showOutcomeUnknown marks the key during this attempt, so
        // the flag must reflect only earlier attempts of the same intent.
        val priorOutcomeUnknown = transferKey.isOutcomeUnknown(intentKey)
        transferInFlight = true
        state.update { s ->
            s.copy(transferSheetState = s.transferSheetState.copy(isLoading = true, error = null, notice = null))
        }

        scope.launch {
            try {
                val httpResult = MutationOutcome.send {
                    transferApi.sendInChat(
                        SendInChatRequest(
                            conversationId,
                            recipientUserId,
                            assetTicker,
                            amountRaw,
                            intentKey,
                        ),
                    )
                }
                // Cleared before branching so that every response outcome allows a new send. Each
                // catch below clears it too, or later sends would stay blocked.
                transferInFlight = false
                when {
                    // Checked before isSuccessful so a 202 always gets the pending notice and
                    // never the success state.
                    httpResult.status == HTTP_ACCEPTED -> {
                        transferKey.complete(intentKey)
                        // A 202 means the transfer awaits approval and was not
                        // sent yet: show a neutral notice, not the success state.
                        showNotice(R.string.transfer_pending_approval_notice)
                    }
                    httpResult.isSuccessful -> {
                        transferKey.complete(intentKey)
                        state.update { s ->
                            s.copy(transferSheetState = s.transferSheetState.copy(
                                isLoading = false,
                                error = null,
                                success = true,
                                notice = null,
                            ))
                        }
                    }
                    // duplicate_transfer: the original send with this key
                    // already went through and was not re-executed, so the
                    // user must not be told the transfer failed.
                    httpResult.status == HTTP_CONFLICT &&
                        httpResult.errorCode == "duplicate_transfer" -> {
                        // A duplicate counts as a definitive outcome, so the key is completed like
                        // a success.
                        transferKey.complete(intentKey)
                        showNotice(R.string.transfer_error_duplicate)
                    }
                    // Any failure that is neither a 2xx nor a duplicate 409 reports an unknown
                    // outcome when an earlier attempt was ambiguous. The key then stays marked for
                    // the next retry.
                    priorOutcomeUnknown -> {
                        // The failing response is NOT the original outcome on a
                        // resend; never derive sent-vs-not-sent from it.
                        showOutcomeUnknown(intentKey)
                    }
                    else -> {
                        // errorText is matched by substring in mapTransferErrorCode, not shown
                        // as-is.
                        showError(mapTransferErrorCode(httpResult.errorText))
                    }
                }
            } catch (e: CancellationException) {
                // The flag must also be cleared on cancellation, or no later send could start.
                transferInFlight = false
                throw e
            } catch (e: OperationOutcomeUnknownException) {
                transferInFlight = false
                // An ambiguous failure goes straight to the unknown state, whatever happened on
                // earlier attempts.
                showOutcomeUnknown(intentKey)
            } catch (e: Exception) {
                transferInFlight = false
                // Check the earlier unknown outcome first: a resend that fails
                // locally cannot prove the original attempt was not sent.
                if (priorOutcomeUnknown) {
                    showOutcomeUnknown(intentKey)
                } else if (MutationOutcome.isNotSent(e)) {
                    showError(appContext.getString(R.string.transfer_error_not_sent))
                } else {
                    showError(e.message ?: appContext.getString(R.string.transfer_error_unknown))
                }
            }
        }
    }

    private fun showError(message: String) {
        state.update { s -> s.copy(transferSheetState = s.transferSheetState.copy(
            isLoading = false,
            error = message,
        )) }
    }

    // Neutral completion copy for a pending-approval / duplicate-absorbed
    // outcome — no failure framing.
    private fun showNotice(messageRes: Int) {
        state.update { s -> s.copy(transferSheetState = s.transferSheetState.copy(
            isLoading = false,
            error = null,
            notice = appContext.getString(messageRes),
        )) }
    }

    private fun showOutcomeUnknown(intentKey: String) {
        // Marking the key keeps priorOutcomeUnknown true for the next sendTransfer of the same
        // intent. Unlike the definitive branches, it does not call complete.
        transferKey.markOutcomeUnknown(intentKey)
        showError(appContext.getString(R.string.transfer_error_result_unknown))
    }

    /**
     * The first matching code wins. A null body and an unmatched body both map to the generic
     * message.
     */
    private fun mapTransferErrorCode(errorBody: String?): String = when {
        errorBody == null -> appContext.getString(R.string.transfer_error_unknown)
        errorBody.contains("insufficient_balance") -> appContext.getString(R.string.transfer_error_insufficient)
        errorBody.contains("self_transfer") -> appContext.getString(R.string.transfer_error_self)
        errorBody.contains("transfers_globally_frozen") -> appContext.getString(R.string.transfer_error_frozen)
        errorBody.contains("transfer_limit_exceeded") -> appContext.getString(R.string.transfer_error_limit)
        errorBody.contains("duplicate_transfer") -> appContext.getString(R.string.transfer_error_duplicate)
        // A pending_approval rejection gets its own message rather than a
        // plain failure that a blind retry might duplicate.
        errorBody.contains("transfer_pending_approval") -> appContext.getString(R.string.transfer_error_pending_approval)
        else -> appContext.getString(R.string.transfer_error_unknown)
    }

    private companion object {
        const val HTTP_ACCEPTED = 202
        // 409 Conflict is the status that carries the duplicate_transfer code.
        const val HTTP_CONFLICT = 409
    }
}
