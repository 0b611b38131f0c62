/*
 * Runs a screen that shows the signed-in user's license snapshot, quotes a typed amount, checks
 * payment instructions again before a receiver address is copied, and pages through payment
 * history and receipts. Each piece of work is tagged with a MemGuardUiIdentity made of a user id
 * and an epoch. Foregrounding, backgrounding, rebinding and owner resets raise the epoch, so late
 * results fail current() and are dropped. Reads pass through owned(), which runs them one at a
 * time, refuses them during a Retry-After pause and sends failures to rememberFailure. Timed
 * coroutines for polling, grant expiry and retry then re-check or refresh while the screen stays
 * current.
 */
package com.raldenor.feature.referral.memguard

import dagger.hilt.android.lifecycle.HiltViewModel
import android.os.SystemClock.elapsedRealtime
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.result.Result
import com.raldenor.core.network.memGuardRetryAfterSeconds
import com.raldenor.data.referral.PendingReferralSettlement
import com.raldenor.data.repository.auth.AuthRepositoryImpl
import com.raldenor.domain.referral.model.MemGuardLicensePaymentPage
import com.raldenor.domain.referral.model.MemGuardLicenseSnapshot
import com.raldenor.domain.referral.model.MemGuardReferralException
import com.raldenor.domain.referral.repository.ReferralRepository
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

/**
 * Holds all screen state in mutableState plus job and counter fields. These fields change only
 * from public entry points and viewModelScope coroutines, which run on the main dispatcher; only
 * owned() adds a lock. Copy actions leave through effects and must return through completeCopy or
 * discardCopy.
 */
@HiltViewModel
internal class MemGuardViewModel @Inject constructor(
    internal val repository: ReferralRepository,
    private val authRepository: AuthRepositoryImpl,
    private val savedState: SavedStateHandle,
    private val pendingReferral: PendingReferralSettlement,
) : ViewModel() {
    /**
     * Whole-state replacements happen when the owner is reset or rebound. Most field changes go
     * through update(id), so a late coroutine cannot write into another session's state.
     */
    internal val mutableState = MutableStateFlow(MemGuardUiState())
    val state: StateFlow<MemGuardUiState> = mutableState.asStateFlow()
    /**
     * Holds the user id of the bound owner. It is null while signed out, backgrounded or between
     * owners.
     */
    private val actor = MutableStateFlow<String?>(null)
    val currentActorId: StateFlow<String?> = actor.asStateFlow()
    /**
     * A buffered channel lets send() from a coroutine normally return without waiting.
     * receiveAsFlow hands each effect to a single collector, and onBackground drains the channel
     * so an old session's copy is never delivered.
     */
    private val events = Channel<MemGuardUiEffect>(Channel.BUFFERED)
    val effects: Flow<MemGuardUiEffect> = events.receiveAsFlow()
    /**
     * Serializes owned() reads, so the staleness check, the pause check and the failure
     * bookkeeping handle one request at a time.
     */
    private val ownedReads = Mutex()
    internal var foreground = false
    /**
     * Raised on every foreground, background, owner switch and visible-owner reset. An identity
     * holding an older value is no longer current.
     */
    private var epoch = 0L
    private var owner: MemGuardUiIdentity? = null
    private var refreshJob: Job? = null
    private var quoteJob: Job? = null
    private var historyJob: Job? = null
    private var receiptJob: Job? = null
    private var transferJob: Job? = null
    private var paymentCheckJob: Job? = null
    /**
     * True while a poll-started check runs in paymentCheckJob. A user-started check cancels that
     * job and clears this flag.
     */
    private var backgroundCheck = false
    private var pollJob: Job? = null
    private var paymentExpiryJob: Job? = null
    private var retryJob: Job? = null
    /**
     * Holds the elapsedRealtime millis until which reads pause. retryOwner names the user the
     * pause belongs to; null means it applies to everyone, as after a failed actor verification.
     */
    internal var retryDeadline: Long? = null
    internal var retryOwner: String? = null
    /**
     * Set when a 429 carries no usable Retry-After. While set, schedulePoll arms nothing, until a
     * successful snapshot read clears it.
     */
    private var automaticPaused = false
    /**
     * Holds the account version and paging cursor of the loaded history. A null cursor means no
     * further page can be requested.
     */
    internal var historyVersion: String? = null
    internal var cursor: String? = null
    /**
     * Each launch increments its counter and keeps the value; a result is applied only if the
     * counter still matches. A newer request therefore wins, and clearVisibleOwner voids all four
     * counters at once.
     */
    private var quoteRequest = 0L
    internal var historyRequest = 0L
    private var receiptRequest = 0L
    private var copyRequest = 0L

    init {
        // Started once per view model, whatever the foreground state or owner.
        viewModelScope.launch { pendingReferral.resumeOnOpen() }
    }

    /**
     * Example: identity (u1, 3) stops being current once onBackground raises the epoch to 4, even
     * if u1 signs in again later.
     */
    internal fun current(id: MemGuardUiIdentity): Boolean =
        foreground && owner == id && actor.value == id.userId && epoch == id.epoch

    /**
     * A transfer effect only needs its identity and copy request to still match. A receiver effect
     * also needs no payment check in progress, the very same snapshot object (reference equality)
     * and an unexpired grant, so an address from a replaced snapshot is refused.
     */
    fun canUseEffect(effect: MemGuardUiEffect.CopyText): Boolean {
        if (!current(effect.identity) || copyRequest != effect.request) return false
        if (effect.kind != MemGuardCopyKind.RECEIVER) return true
        val state = mutableState.value
        val snapshot = effect.snapshot ?: return false
        return !state.paymentChecking &&
            snapshot === state.snapshot &&
            state.hasCurrentPaymentGrant()
    }

    /**
     * True only while no owner is bound and the SIGN_IN notice set by loseOwner is showing.
     */
    fun canOpenSignIn(): Boolean = foreground && owner == null &&
        mutableState.value.notice == MemGuardNotice.SIGN_IN

    /**
     * Clears the spinner only for the latest copy request of the current session. Older effects
     * leave the state untouched.
     */
    fun discardCopy(effect: MemGuardUiEffect.CopyText) {
        if (current(effect.identity) && copyRequest == effect.request) {
            update(effect.identity) { it.copy(copyLoading = false) }
        }
    }

    /**
     * The key carries the user id, so one user's typed amount is never restored for another user
     * from SavedStateHandle.
     */
    private fun draftKey(user: String) = "memguard.buyer.amount.$user"

    /**
     * The transform runs only when id is current and the state still carries that identity;
     * otherwise the state is kept as it is.
     */
    internal fun update(id: MemGuardUiIdentity, transform: (MemGuardUiState) -> MemGuardUiState) {
        mutableState.update { if (current(id) && it.identity == id) transform(it) else it }
    }

    /**
     * Cancels every job field; called only from onBackground. The retry fields are left alone, so
     * a rate-limit pause outlasts backgrounding.
     */
    private fun cancelWork() {
        listOf(refreshJob, quoteJob, historyJob, receiptJob, transferJob, pollJob, retryJob, paymentCheckJob,
            paymentExpiryJob).forEach { it?.cancel() }
    }

    /**
     * Does nothing if already foregrounded. It starts a fresh epoch with loading=false so
     * refresh's guard passes; refresh then verifies the actor and binds it.
     */
    fun onForeground() {
        if (foreground) return
        foreground = true; epoch += 1; owner = null; actor.value = null
        mutableState.value = MemGuardUiState(foreground = true, loading = false)
        refresh()
    }

    fun onBackground() {
        // backgroundCheck is reset by hand because cancelWork stopped the job that would have
        // cleared it.
        foreground = false; epoch += 1; owner = null; actor.value = null; cancelWork()
        backgroundCheck = false
        mutableState.value = MemGuardUiState()
        while (events.tryReceive().isSuccess) Unit
    }

    /**
     * A global pause (retryOwner null) is dropped here. A per-user pause is kept; bindActor drops
     * it later if a different user signs in. A foregrounded screen then restarts from scratch.
     */
    fun onAuthChanged() {
        val wasForeground = foreground
        if (retryOwner == null) clearRetry()
        onBackground()
        if (wasForeground) onForeground()
    }

    fun onAction(action: MemGuardUiAction, locale: Locale) {
        when (action) {
            // History is reloaded only when a version change marked it for refresh.
            MemGuardUiAction.Refresh -> refresh(mutableState.value.historyRefreshNeeded)
            is MemGuardUiAction.AmountChanged -> changeAmount(action.value)
            is MemGuardUiAction.PresetSelected -> {
                // The amount is stored first, so calculate reads the new value from state.
                changeAmount(action.value)
                calculate(locale)
            }
            MemGuardUiAction.Calculate -> calculate(locale)
            MemGuardUiAction.CopyReceiver -> copyReceiver(locale)
            MemGuardUiAction.CopyTransfer -> copyTransfer()
            MemGuardUiAction.MoreHistory -> loadHistory(reset = false)
            is MemGuardUiAction.OpenReceipt -> loadReceipt(action.id)
            // Raising receiptRequest makes a receipt that is still loading fail its request check
            // and stay hidden.
            MemGuardUiAction.DismissReceipt -> { receiptRequest += 1; receiptJob?.cancel(); mutableState.update { it.copy(receiptLoading = false, receipt = null, receiptNotice = null, showReceipt = false) } }
            MemGuardUiAction.DismissManualCopy -> mutableState.update { it.copy(manualCopyText = null, manualCopyKind = null) }
        }
    }

    /**
     * Any edit persists the draft, drops the payment grant and marks the quote stale, so copying
     * the receiver needs a new Calculate.
     */
    private fun changeAmount(value: String) {
        val id = owner ?: return
        if (!current(id)) return
        savedState[draftKey(id.userId)] = value
        update(id) {
            it.withoutPaymentGrant().copy(
                amount = value, amountInvalid = false, quoteStale = true, quoteNotice = null, copySuccess = null,
            )
        }
    }

    /**
     * Clears the grant deadline and only the receiver's copy feedback. Transfer success and a
     * manual transfer copy stay visible.
     */
    internal fun MemGuardUiState.withoutPaymentGrant() = copy(
        paymentValidUntilElapsedMillis = null,
        copySuccess = copySuccess.takeUnless { it == MemGuardCopyKind.RECEIVER },
        manualCopyText = manualCopyText.takeUnless { manualCopyKind == MemGuardCopyKind.RECEIVER },
        manualCopyKind = manualCopyKind.takeUnless { it == MemGuardCopyKind.RECEIVER },
    )

    /**
     * Example: with retryOwner "u1" and a deadline 5000 ms ahead, reads pause for u1 but not for
     * u2. A null id is paused only by a global pause.
     */
    private fun readsPaused(id: MemGuardUiIdentity?): Boolean =
        (retryOwner == null || retryOwner == id?.userId) && (retryDeadline ?: 0L) > elapsedRealtime()

    private fun clearRetry() {
        retryJob?.cancel(); retryOwner = null; retryDeadline = null; automaticPaused = false
    }

    /**
     * The same user keeps the existing identity and state. Switching from one owner to another
     * raises the epoch. A pause survives only if it belongs to this user and has not expired.
     * Paging resets, and the draft comes back or defaults to "2500". loading=true is cleared later
     * by refresh's finally block.
     */
    private fun bindActor(user: String): MemGuardUiIdentity {
        owner?.let { if (it.userId == user) return it }
        if (owner != null) epoch += 1
        val id = MemGuardUiIdentity(user, epoch)
        if (retryOwner != user) clearRetry() else if (retryDeadline?.let { it <= elapsedRealtime() } == true) clearRetry()
        owner = id; actor.value = user
        historyVersion = null; cursor = null
        val draft = savedState.get<String>(draftKey(user)) ?: "2500"
        mutableState.value = MemGuardUiState(
            identity = id, foreground = true, amount = draft, loading = true,
            retryAfterElapsedMillis = retryDeadline,
        )
        if (retryDeadline != null) armRetry()
        return id
    }

    /**
     * Signing out discards any pause along with the owner.
     */
    private fun loseOwner() {
        clearRetry(); clearVisibleOwner(MemGuardNotice.SIGN_IN)
    }

    /**
     * Only the poll and expiry jobs are cancelled here. Other in-flight work is voided by the
     * counter bumps and the epoch change. A retry deadline is shown only for a global pause, since
     * no user is bound.
     */
    private fun clearVisibleOwner(notice: MemGuardNotice) {
        pollJob?.cancel(); paymentExpiryJob?.cancel()
        epoch += 1; owner = null; actor.value = null
        quoteRequest += 1; historyRequest += 1; receiptRequest += 1; copyRequest += 1
        mutableState.value = MemGuardUiState(
            foreground = foreground, loading = false, notice = notice,
            retryAfterElapsedMillis = retryDeadline.takeIf { readsPaused(null) },
        )
    }

    /**
     * Staleness and the pause are checked under the lock before calling block. Non-cancellation
     * failures go to rememberFailure while still current. Success is checked again, so a response
     * that arrives after an owner switch turns into a CancellationException. Callers rethrow that
     * exception, and the launched coroutine ends quietly instead of reporting an error.
     */
    private suspend fun <T> owned(
        identity: MemGuardUiIdentity,
        block: suspend () -> kotlin.Result<T>,
    ): T = ownedReads.withLock {
        if (!current(identity)) throw CancellationException("Stale UI request")
        if (readsPaused(identity)) throw CancellationException("Retry-After pending")
        try {
            block().getOrThrow()
        } catch (error: Exception) {
            if (error !is CancellationException && current(identity)) rememberFailure(error)
            throw error
        }.also {
            if (!current(identity)) throw CancellationException("Stale UI response")
        }
    }

    /**
     * If the server answers for a different user than the one bound, the screen falls back to
     * sign-in.
     */
    internal fun requireOwner(expected: MemGuardUiIdentity, received: String): Boolean {
        if (!current(expected)) return false
        if (received == expected.userId) return true
        loseOwner()
        return false
    }

    /**
     * Skipped while backgrounded, already loading or checking a payment. During a pause it only
     * shows RATE_LIMIT and rearms the retry, which calls refresh again at the deadline.
     */
    fun refresh(includeHistory: Boolean = true) {
        if (
            !foreground || mutableState.value.loading || mutableState.value.paymentChecking
        ) return
        if (readsPaused(owner)) {
            mutableState.update {
                it.copy(retryAfterElapsedMillis = retryDeadline, notice = MemGuardNotice.RATE_LIMIT)
            }
            armRetry(); return
        }
        pollJob?.cancel(); paymentExpiryJob?.cancel()
        // loading=true also blocks further refreshes until the finally block clears it.
        mutableState.update { it.withoutPaymentGrant().copy(loading = true, quoteStale = true) }
        // Advanced when the verified actor rebinds, so the finally block still matches this request.
        var requestEpoch = epoch
        refreshJob = viewModelScope.launch {
            try {
                val verified = authRepository.getVerifiedActorId()
                if (!foreground || epoch != requestEpoch) return@launch
                when (verified) {
                    is Result.Error -> {
                        // Only a 429 has its Retry-After read from the underlying HTTP response.
                        val code = verified.error.code
                        rememberVerificationFailure(
                            code,
                            if (code == 429) verificationRetryAfterSeconds(verified.error.cause) else null,
                        )
                    }
                    is Result.Success -> {
                        val id = bindActor(verified.data)
                        requestEpoch = id.epoch
                        // Checked after binding, because a kept pause may belong to the user just
                        // bound.
                        if (readsPaused(id)) {
                            update(id) { it.copy(notice = MemGuardNotice.RATE_LIMIT) }
                            armRetry(); return@launch
                        }
                        val snapshot = owned(id) { refreshValue() }
                        if (!requireOwner(id, snapshot.userId)) return@launch
                        automaticPaused = false
                        // The first snapshot of a session always pulls history, even when
                        // includeHistory is false.
                        val firstSnapshot = mutableState.value.snapshot == null
                        val view = snapshot.snapshotView(id)
                        update(id) {
                            it.copy(quoteStale = true, snapshot = view, notice = view.notice)
                        }
                        if (historyVersion != null && historyVersion != view.context.accountVersion) invalidateHistory(id)
                        if (includeHistory || firstSnapshot) loadHistory(reset = true)
                    }
                    // A still-loading verification is treated as having no owner yet.
                    Result.Loading -> clearVisibleOwner(MemGuardNotice.LOADING)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // rememberFailure already ran inside owned(). Here the error is only shown, and it
                // is copied into historyNotice only when no history has loaded yet.
                if (foreground && epoch == requestEpoch) {
                    val notice = readFailureNotice(error)
                    mutableState.update { it.copy(notice = notice,
                        historyNotice = if (it.historyLoaded) it.historyNotice else notice) }
                }
            } finally {
                // Only the request that still owns the epoch clears loading and arms polling. A
                // newer session keeps its own flags.
                if (foreground && epoch == requestEpoch) {
                    mutableState.update { it.copy(loading = false) }
                    schedulePoll()
                }
            }
        }
    }

    /**
     * An amount that fails to parse is flagged even without a snapshot. Otherwise a quote needs a
     * snapshot, canCalculate and no pause. The snapshot's context is captured now so the reply can
     * be compared with it.
     */
    private fun calculate(locale: Locale) {
        val id = owner ?: return
        val before = mutableState.value
        val amount = MemGuardAmount.normalize(before.amount, locale)
        if (amount == null) {
            update(id) { it.copy(amountInvalid = true, quoteStale = true) }
            return
        }
        val snapshot = before.snapshot ?: return
        val context = snapshot.context
        if (!current(id) || !before.canCalculate || readsPaused(id)) return
        val request = ++quoteRequest
        paymentExpiryJob?.cancel()
        update(id) {
            it.withoutPaymentGrant().copy(quoteLoading = true, quoteStale = true, quoteNotice = null, copySuccess = null)
        }
        quoteJob = viewModelScope.launch {
            try {
                val quote = owned(id) { quoteValue(amount, context) }
                if (!requireOwner(id, quote.userId) || request != quoteRequest) return@launch
                val view = MemGuardQuoteView(
                    context = MemGuardUiContext(id, quote.accountVersion, quote.rulesVersion),
                    inputAmountRaw = quote.inputAmountRaw, baseNew = quote.baseNew,
                    bonusNew = quote.bonusNew, carryNew = quote.carryNew,
                    availableAfter = quote.availableAfter, bonusPercent = quote.bonusPercent,
                    walletBindingId = snapshot.walletBindingId,
                )
                // The reply counts only if it is complete, its context matches both the context
                // sent and the one now displayed, and it echoes the amount in its Locale.US raw
                // form.
                val current = view.isComplete && view.context == context &&
                    mutableState.value.snapshot?.context == context &&
                    quote.inputAmountRaw == MemGuardAmount.raw(amount, Locale.US)
                if (!current) {
                    update(id) { it.copy(quoteStale = true, quoteNotice = MemGuardNotice.QUOTE_STALE) }
                    return@launch
                }
                update(id) {
                    it.copy(
                        quoteStale = MemGuardAmount.normalize(it.amount, locale) != amount,
                        quote = view,
                    )
                }
                // A fresh quote triggers a second snapshot read, which is what grants a payment
                // deadline.
                if (!mutableState.value.quoteStale) readPaymentSnapshot(id, view)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (current(id) && request == quoteRequest) {
                    // A 409 account_changed or policy_changed error for this user marks the quote
                    // stale and refreshes without history.
                    val changed = ownedVersionConflict(error, id)
                    update(id) {
                        it.copy(quoteStale = true,
                            quoteNotice = if (changed) MemGuardNotice.QUOTE_STALE else readFailureNotice(error))
                    }
                    if (changed) refresh(includeHistory = false)
                }
            } finally {
                // A superseded quote leaves quoteLoading to the newer request.
                if (current(id) && request == quoteRequest) {
                    update(id) { it.copy(quoteLoading = false) }
                    schedulePoll()
                }
            }
        }
    }

    /**
     * started is taken before the read, so the TTL counts from the request and the grant ends no
     * later than the server allows. Example: started=10_000 and ttl=60_000 give a deadline of
     * 70_000, kept only if still in the future. The result is ignored if a refresh is loading or
     * the quote was replaced or went stale. A failed background read keeps the current grant; a
     * foreground failure removes it.
     */
    private suspend fun readPaymentSnapshot(
        identity: MemGuardUiIdentity,
        quote: MemGuardQuoteView,
        background: Boolean = false,
    ) {
        val started = elapsedRealtime()
        try {
            val snapshot = owned(identity) { refreshValue() }
            if (!requireOwner(identity, snapshot.userId)) return
            val state = mutableState.value
            if (state.loading || state.quote !== quote || state.quoteStale) return
            automaticPaused = false
            val view = snapshot.snapshotView(identity)
            val currentContext = view.context == quote.context
            val ttl = snapshot.paymentInstructionsValidForMs
            // The grant only runs while the instructions stay valid and the displayed wallet still matches.
            val deadline = if (
                currentContext && view.paymentInstructionsReady &&
                view.salesEnabled == true && quote.walletBindingId != null &&
                quote.walletBindingId == view.walletBindingId &&
                ttl > 0 && ttl <= Long.MAX_VALUE - started
            ) (started + ttl).takeIf { it > elapsedRealtime() } else null
            // A changed context revokes the quote's freshness and shows QUOTE_STALE instead of the
            // snapshot's notice.
            update(identity) {
                it.copy(
                    quoteStale = !currentContext, paymentValidUntilElapsedMillis = deadline, snapshot = view,
                    notice = if (currentContext) view.notice else MemGuardNotice.QUOTE_STALE,
                )
            }
            if (historyVersion != null && historyVersion != view.context.accountVersion) invalidateHistory(identity)
            if (deadline != null) armPaymentExpiry(identity, deadline)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            update(identity) {
                (if (background) it else it.withoutPaymentGrant()).copy(notice = readFailureNotice(error))
            }
        }
    }

    /**
     * Wakes at most every second, so losing the identity ends the wait promptly. At expiry it
     * stops any background check, drops the grant and refreshes.
     */
    private fun armPaymentExpiry(id: MemGuardUiIdentity, deadline: Long) {
        paymentExpiryJob?.cancel()
        paymentExpiryJob = viewModelScope.launch {
            while (current(id)) {
                val remaining = deadline - elapsedRealtime()
                if (remaining <= 0L) break
                delay(minOf(remaining, 1_000L))
            }
            if (!current(id)) return@launch
            if (backgroundCheck) {
                paymentCheckJob?.cancel()
                backgroundCheck = false
            }
            update(id) { it.withoutPaymentGrant() }
            refresh(includeHistory = false)
        }
    }

    /**
     * Clearing the cursor stops MoreHistory from paging an outdated list. The next Refresh action
     * reloads from the first page.
     */
    internal fun invalidateHistory(id: MemGuardUiIdentity) {
        cursor = null
        update(id) { it.copy(historyRefreshNeeded = true, hasMoreHistory = false) }
    }

    /**
     * Pages hold 20 entries.
     */
    internal suspend fun readHistoryPage(id: MemGuardUiIdentity, cursor: String?): MemGuardLicensePaymentPage =
        owned(id) { repository.getMemGuardLicensePayments(cursor, 20) }

    /**
     * A reset or a pending invalidation starts from the first page with no cursor or version.
     * Otherwise a stored cursor is required. The request number, cursor and version are captured
     * now and handed to the page loader.
     */
    private fun loadHistory(reset: Boolean) {
        val id = owner ?: return
        val refreshing = reset || mutableState.value.historyRefreshNeeded
        if (!current(id) || mutableState.value.historyLoading || readsPaused(id) ||
            (!refreshing && cursor == null)) return
        val request = ++historyRequest
        val requestCursor = if (refreshing) null else cursor
        val requestVersion = if (refreshing) null else historyVersion
        update(id) { it.copy(historyLoading = true, historyNotice = null) }
        historyJob = viewModelScope.launch {
            loadHistoryPage(refreshing, id, requestCursor, request, requestVersion)
        }
    }

    /**
     * Only one receipt loads at a time. showReceipt is set at once so the dialog opens in its
     * loading state. The result must match both the request and the receipt id asked for. A
     * missing status shows PAYMENT_UNKNOWN.
     */
    private fun loadReceipt(receiptId: String) {
        val id = owner ?: return
        if (!current(id) || mutableState.value.receiptLoading || readsPaused(id)) return
        val request = ++receiptRequest
        update(id) { it.copy(receiptLoading = true, receipt = null, receiptNotice = null, showReceipt = true) }
        receiptJob = viewModelScope.launch {
            try {
                val receipt = owned(id) { loadReceiptValue(receiptId) }
                if (!requireOwner(id, receipt.userId) || request != receiptRequest || receipt.id != receiptId) return@launch
                val view = receipt.view
                update(id) {
                    it.copy(
                        receipt = MemGuardReceiptView(
                            id = receipt.id, amountRaw = view?.amountRaw,
                            baseNew = view?.baseNew, bonusNew = view?.bonusNew,
                            carryBeforeRaw = view?.carryBeforeRaw, carryAfterRaw = view?.carryAfterRaw,
                            rulesVersion = receipt.rulesVersion,
                            notice = view?.status?.let(::memGuardPaymentNotice) ?: MemGuardNotice.PAYMENT_UNKNOWN,
                        ),
                    )
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (current(id) && request == receiptRequest) update(id) { it.copy(receiptNotice = readFailureNotice(error)) }
            } finally {
                // Skipped when a dismissal or a newer receipt raised the counter. Dismissal has
                // already cleared the flag.
                if (request == receiptRequest) update(id) { it.copy(receiptLoading = false) }
            }
        }
    }

    /**
     * Nothing is copied directly. A foreground payment check runs, and the effect is sent only if
     * the fresh read still shows this receiver.
     */
    private fun copyReceiver(locale: Locale) {
        val id = owner ?: return
        val before = mutableState.value
        if (!current(id) || !before.canCopyReceiver(locale)) return
        val receiver = before.snapshot?.paymentDetails?.receiver ?: return
        checkDisplayedPayment(id, expectedReceiver = receiver)
    }

    /**
     * Requires a live grant and no quote, check, copy or transfer in flight. Background checks
     * never stack, and a user-started check cancels a background one. copyRequest is bumped only
     * when a receiver is expected. The foreground path drops the grant first, and
     * readPaymentSnapshot restores it only if the new read qualifies.
     */
    private fun checkDisplayedPayment(
        id: MemGuardUiIdentity,
        expectedReceiver: String? = null,
        background: Boolean = false,
    ) {
        val before = mutableState.value
        if (!current(id) || !before.hasCurrentPaymentGrant() || before.quoteLoading ||
            before.paymentChecking || before.copyLoading || before.transferLoading) return
        if (background && backgroundCheck) return
        if (!background && backgroundCheck) {
            paymentCheckJob?.cancel()
            backgroundCheck = false
        }
        val quote = before.quote ?: return
        val request = expectedReceiver?.let { ++copyRequest }
        if (background) {
            backgroundCheck = true
        } else {
            paymentExpiryJob?.cancel()
            update(id) {
                it.withoutPaymentGrant().copy(paymentChecking = true, copyLoading = request != null)
            }
        }
        paymentCheckJob = viewModelScope.launch {
            var receiverVerified = false
            try {
                readPaymentSnapshot(id, quote, background)
                val state = mutableState.value
                if (request != null && expectedReceiver != null &&
                    current(id) && request == copyRequest && state.quote === quote &&
                    state.hasCurrentPaymentGrant() &&
                    state.snapshot?.paymentDetails?.receiver == expectedReceiver
                ) {
                    // paymentChecking is cleared before sending, because canUseEffect rejects
                    // receiver effects while a check is running.
                    update(id) { it.copy(paymentChecking = false) }
                    events.send(MemGuardUiEffect.CopyText(
                        identity = id, request = request, kind = MemGuardCopyKind.RECEIVER,
                        text = expectedReceiver, snapshot = state.snapshot,
                    ))
                    receiverVerified = true
                }
            } finally {
                // No catch is needed because readPaymentSnapshot handles non-cancellation errors
                // itself. copyLoading stays true only when an effect was sent and waits for
                // completeCopy; a plain check keeps the value it had.
                if (background) backgroundCheck = false
                if (current(id)) {
                    if (!background) {
                        update(id) { state ->
                            state.copy(copyLoading = when (request) {
                                null -> state.copyLoading
                                else -> state.copyLoading && receiverVerified
                            }, paymentChecking = false)
                        }
                    }
                    schedulePoll()
                }
            }
        }
    }

    /**
     * The URL request does not go through owned(), so it bypasses the mutex and the pause gate,
     * and failures are recorded here. It shares copyRequest with the receiver copy, so starting
     * either one supersedes the other.
     */
    private fun copyTransfer() {
        val id = owner ?: return
        if (!current(id) || mutableState.value.transferLoading || mutableState.value.copyLoading) return
        val request = ++copyRequest
        update(id) { it.copy(transferLoading = true, copySuccess = null) }
        transferJob = viewModelScope.launch {
            try {
                val url = repository.getMemGuardTransferUrl(id.userId).getOrThrow()
                if (current(id) && request == copyRequest) {
                    update(id) { it.copy(copyLoading = true) }
                    events.send(MemGuardUiEffect.CopyText(id, request, MemGuardCopyKind.TRANSFER, url))
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (current(id) && request == copyRequest) {
                    rememberFailure(error)
                    update(id) { it.copy(notice = readFailureNotice(error)) }
                }
            } finally {
                if (request == copyRequest) update(id) { it.copy(transferLoading = false) }
            }
        }
    }

    /**
     * A failed copy keeps the text and kind so a manual-copy fallback can be shown.
     */
    fun completeCopy(effect: MemGuardUiEffect.CopyText, succeeded: Boolean) {
        if (!canUseEffect(effect)) { discardCopy(effect); return }
        update(effect.identity) {
            it.copy(
                copyLoading = false,
                copySuccess = effect.kind.takeIf { succeeded },
                manualCopyText = effect.text.takeUnless { succeeded },
                manualCopyKind = effect.kind.takeUnless { succeeded },
            )
        }
    }

    internal fun ownedVersionConflict(error: Exception, id: MemGuardUiIdentity): Boolean =
        error is MemGuardReferralException && error.httpStatus == 409 && error.userId == id.userId &&
            (error.code == "account_changed" || error.code == "policy_changed")

    /**
     * Only HTTP 429 maps to RATE_LIMIT; every other failure becomes READ_ERROR.
     */
    internal fun readFailureNotice(error: Exception): MemGuardNotice =
        if ((error as? MemGuardReferralException)?.httpStatus == 429) MemGuardNotice.RATE_LIMIT
        else MemGuardNotice.READ_ERROR

    /**
     * Non-HTTP causes yield null. The Date header is passed along with Retry-After to compute the
     * wait.
     */
    private fun verificationRetryAfterSeconds(cause: Throwable?): Long? {
        val response = (cause as? HttpException)?.response() ?: return null
        return memGuardRetryAfterSeconds(response.headers()["Retry-After"], response.headers()["Date"])
    }

    /**
     * A 429 records a global pause (user null) before clearing the owner. A null status falls into
     * the READ_ERROR branch.
     */
    private fun rememberVerificationFailure(status: Int?, seconds: Long?) {
        when (status) {
            401, 403 -> loseOwner()
            429 -> {
                recordRateLimit(user = null, seconds = seconds)
                clearVisibleOwner(MemGuardNotice.RATE_LIMIT)
                armRetry()
            }
            else -> clearVisibleOwner(MemGuardNotice.READ_ERROR)
        }
    }

    /**
     * The order matters. Auth errors and actor_changed sign out; an error naming another user
     * signs out; actor_unavailable is handled like a verification failure. Only then does a 429
     * with a bound owner record a per-user pause.
     */
    private fun rememberFailure(error: Exception) {
        val error = error as? MemGuardReferralException ?: return
        if (error.httpStatus == 401 || error.httpStatus == 403 || error.code == "actor_changed") {
            loseOwner(); return
        }
        val expectedUser = owner?.userId
        if (error.userId != null && error.userId != expectedUser) {
            loseOwner(); return
        }
        if (error.code == "actor_unavailable") {
            rememberVerificationFailure(error.httpStatus, error.retryAfterSeconds); return
        }
        if (error.httpStatus != 429 || expectedUser == null) return
        recordRateLimit(expectedUser, error.retryAfterSeconds)
        mutableState.update {
            it.withoutPaymentGrant().copy(
                retryAfterElapsedMillis = retryDeadline.takeIf { readsPaused(owner) },
                notice = MemGuardNotice.RATE_LIMIT,
            )
        }
        armRetry()
    }

    /**
     * Taking the pause for a different user drops the old one. Without seconds only
     * automaticPaused is set, which stops polling but does not block reads. Example: seconds=30
     * and now=100_000 give 130_000; an existing 150_000 is kept, because deadlines only grow. The
     * multiplication and addition clamp to Long.MAX_VALUE.
     */
    private fun recordRateLimit(user: String?, seconds: Long?) {
        if (retryOwner != user) clearRetry()
        retryOwner = user
        automaticPaused = seconds == null
        if (seconds != null) {
            val now = elapsedRealtime()
            val delayMillis = seconds.coerceAtLeast(0)
                .let { if (it > Long.MAX_VALUE / 1_000) Long.MAX_VALUE else it * 1_000 }
            val published = if (delayMillis > Long.MAX_VALUE - now) Long.MAX_VALUE
            else now + delayMillis
            retryDeadline = maxOf(retryDeadline ?: 0L, published)
        }
    }

    /**
     * The loop sleeps at most a second per step. If the pause changed hands meanwhile, it does
     * nothing. A global pause (user null) refreshes only while no owner is bound.
     */
    private fun armRetry() {
        retryJob?.cancel(); val deadline = retryDeadline ?: return; val user = retryOwner
        retryJob = viewModelScope.launch {
            while (elapsedRealtime() < deadline) {
                delay(minOf(deadline - elapsedRealtime(), 1_000L))
            }
            if (retryOwner != user) return@launch
            clearRetry()
            if (owner?.userId == user) refresh(includeHistory = false)
        }
    }

    /**
     * Runs only with a live grant or a pending payment and while not paused. The wait is at least
     * 15 s or until the retry deadline; a deadline 40 s away means a 40 s wait. In-flight copies
     * push the poll back. Otherwise a grant triggers a background check, and a pending payment
     * without a grant triggers a refresh.
     */
    internal fun schedulePoll() {
        pollJob?.cancel()
        val id = owner ?: return
        val state = mutableState.value
        if (!current(id) || automaticPaused || (!state.hasCurrentPaymentGrant() &&
                state.snapshot?.paymentPending != true)) return
        pollJob = viewModelScope.launch {
            delay(maxOf(15_000L, (retryDeadline ?: 0L) - elapsedRealtime()))
            if (!current(id)) return@launch
            val current = mutableState.value
            if (current.copyLoading || current.transferLoading) { schedulePoll(); return@launch }
            if (!current.loading && !current.quoteLoading && !current.paymentChecking) {
                if (current.hasCurrentPaymentGrant()) {
                    checkDisplayedPayment(id, background = true)
                } else if (current.snapshot?.paymentPending == true) refresh(includeHistory = false)
            }
        }
    }

    /**
     * Instructions count as ready only with a positive TTL. A binding id that does not fully match
     * BINDING_ID becomes null, which denies a grant in readPaymentSnapshot. policyKnown records
     * whether a policy arrived.
     */
    private fun MemGuardLicenseSnapshot.snapshotView(id: MemGuardUiIdentity): MemGuardSnapshotView {
        val p = policy
        return MemGuardSnapshotView(
            context = MemGuardUiContext(id, accountVersion, rulesVersion),
            serverNow = serverNow, available = available, issued = issued,
            reserved = reserved, paidTotalRaw = paidTotalRaw,
            minimumRaw = p?.minimumRaw, policyKnown = p != null, salesEnabled = salesEnabled,
            deliveryEnabled = deliveryEnabled,
            paymentDetails = MemGuardPaymentDetails(
                verifiedWallet = verifiedWallet?.address,
                receiver = p?.receiver, token = p?.tokenContract,
                chainId = p?.chainId?.toString(), decimals = p?.decimals?.toString(),
            ),
            finalityMode = finalityMode, confirmations = confirmations,
            minimumConfirmations = minimumConfirmations, eligibility = eligibility,
            latestPaymentStatus = latestPaymentStatus,
            paymentInstructionsReady = paymentInstructionsReady &&
                paymentInstructionsValidForMs > 0,
            walletBindingId = verifiedWallet?.bindingId
                ?.takeIf { it.matches(BINDING_ID) },
            base = baseGranted,
        )
    }

    /**
     * matches() requires the whole id to follow the 8-4-4-4-12 hex pattern.
     */
    private companion object {
        val BINDING_ID = Regex(
            "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}",
        )
    }
}
