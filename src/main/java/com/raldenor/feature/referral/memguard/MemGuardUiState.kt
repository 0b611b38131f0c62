/*
 * Holds the immutable state of a quote-and-payment screen and derives from it whether actions are
 * allowed. forActor reconciles the state with the current actor before use. canCopyReceiver calls
 * canCalculate and hasCurrentPaymentGrant, so it is the strictest check. Each check compares
 * identities and contexts across identity, snapshot and quote, so data loaded for another user or
 * context is never acted on.
 */
package com.raldenor.feature.referral.memguard

import android.os.SystemClock
import java.util.Locale

data class MemGuardUiState(
    val identity: MemGuardUiIdentity? = null,
    val foreground: Boolean = false,
    val amount: String = "2500",
    val amountInvalid: Boolean = false,
    val loading: Boolean = true,
    val quoteLoading: Boolean = false,
    val quoteStale: Boolean = true,
    val quoteNotice: MemGuardNotice? = null,
    val historyLoading: Boolean = false,
    val historyLoaded: Boolean = false,
    val historyRefreshNeeded: Boolean = false,
    val receiptLoading: Boolean = false,
    val transferLoading: Boolean = false,
    val copyLoading: Boolean = false,
    val paymentChecking: Boolean = false,
    val paymentValidUntilElapsedMillis: Long? = null,
    val retryAfterElapsedMillis: Long? = null,
    val snapshot: MemGuardSnapshotView? = null,
    val quote: MemGuardQuoteView? = null,
    val notice: MemGuardNotice = MemGuardNotice.LOADING,
    val historyNotice: MemGuardNotice? = null,
    val history: List<MemGuardPaymentRow> = emptyList(),
    val hasMoreHistory: Boolean = false,
    val receipt: MemGuardReceiptView? = null,
    val receiptNotice: MemGuardNotice? = null,
    val showReceipt: Boolean = false,
    val copySuccess: MemGuardCopyKind? = null,
    val manualCopyText: String? = null,
    val manualCopyKind: MemGuardCopyKind? = null,
) {
    // Keeps this state when it belongs to the given actor; otherwise resets everything but lifecycle fields.
    fun forActor(actorId: String?): MemGuardUiState {
        // A null actorId never matches, and any loaded snapshot or quote must carry this exact
        // identity.
        val visibleOwner = foreground && actorId != null && identity?.userId == actorId &&
            (snapshot == null || snapshot.context.identity == identity) &&
            (quote == null || quote.context.identity == identity)
        if (visibleOwner) return this
        // Only these four notices survive a reset; any other notice falls back to LOADING.
        val priorNotice = notice.takeIf {
            it in setOf(
                MemGuardNotice.LOADING,
                MemGuardNotice.SIGN_IN,
                MemGuardNotice.READ_ERROR,
                MemGuardNotice.RATE_LIMIT,
            )
        } ?: MemGuardNotice.LOADING
        // amount survives only when the identity still belongs to the actor, so another or
        // signed-out actor sees "2500"; identity, snapshot, quote, history and receipt return to
        // defaults.
        return MemGuardUiState(
            foreground = foreground,
            amount = if (actorId != null && identity?.userId == actorId) amount else "2500",
            loading = loading,
            retryAfterElapsedMillis = retryAfterElapsedMillis,
            notice = priorNotice,
        )
    }

    /**
     * Any pending load, active cooldown, invalid amount or snapshot from another identity disables
     * calculation.
     */
    val canCalculate: Boolean
        get() {
            val s = snapshot
            return foreground && !loading && !quoteLoading && !paymentChecking && !amountInvalid &&
                retryAfterElapsedMillis == null && s != null && s.context.identity == identity &&
                s.policyKnown && MemGuardAmount.isUInt(s.context.accountVersion) &&
                MemGuardAmount.isUInt(s.context.rulesVersion)
        }

    fun hasCurrentPaymentGrant(): Boolean {
        val s = snapshot ?: return false
        val q = quote ?: return false
        // A null expiry means no grant; grantUntil 5000 with elapsedRealtime 5000 already returns
        // false.
        val grantUntil = paymentValidUntilElapsedMillis ?: return false
        // The quote must share the snapshot's whole context, not just its identity, and both
        // wallet binding ids must be equal and non-null.
        return foreground && !loading && !quoteStale && retryAfterElapsedMillis == null &&
            s.context.identity == identity && q.context == s.context && s.dataKnown &&
            s.salesEnabled == true && s.paymentInstructionsReady && q.walletBindingId != null &&
            q.walletBindingId == s.walletBindingId && grantUntil > SystemClock.elapsedRealtime()
    }

    fun canCopyReceiver(locale: Locale): Boolean {
        val s = snapshot ?: return false
        val q = quote ?: return false
        val pd = s.paymentDetails ?: return false
        // The quote's raw amount must match the amount text parsed with this locale, so editing
        // the amount after quoting blocks copying.
        return canCalculate && q.isComplete && hasCurrentPaymentGrant() &&
            q.inputAmountRaw == MemGuardAmount.raw(amount, locale) &&
            pd.chainId == "56" && pd.decimals == "9" &&
            listOf(pd.verifiedWallet, pd.receiver, pd.token)
                .all { it != null && ADDRESS.matches(it) }
    }

    private companion object {
        /**
         * matches() requires the whole string to fit, so any extra character fails.
         */
        val ADDRESS = Regex("0x[0-9a-fA-F]{40}")
    }
}
