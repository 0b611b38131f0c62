/*
 * Runs a screen that polls a global arbitrage opportunity and a per-user overlay, lets the user
 * claim the live one, and keeps running session totals. A one-second loop calls refresh, which
 * advances countdowns every tick but fetches opportunity, overlay and pair rates at most every
 * five seconds, publishing everything through one StateFlow. A claim checks the shown snapshot,
 * reuses one idempotency key per epoch:opportunity target, and maps the server answer through
 * classifyArbitrageClaim; uncertain outcomes keep the attempt so the next claim resends the same
 * key. A generation counter makes refresh results that were fetched before a claim started get
 * dropped. Top-level helpers validate claims and proofs, merge per-asset totals and format atomic
 * amounts.
 */
package com.raldenor.feature.customercabinet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.repository.ArbitrageAsset
import com.raldenor.core.data.repository.ArbitrageClaimBalanceDelta
import com.raldenor.core.data.repository.ArbitrageClaimResult
import com.raldenor.core.data.repository.ArbitrageOperationProof
import com.raldenor.core.data.repository.SwapRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigInteger
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The private vars below are plain fields read and written from coroutines launched in
 * viewModelScope, alongside the single immutable UI state held in _state.
 */
@HiltViewModel
class ArbitrageViewModel @Inject constructor(
    private val swapRepository: SwapRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(ArbitrageUiState())
    val state: StateFlow<ArbitrageUiState> = _state.asStateFlow()

    /**
     * Operation ids already counted into session totals; add returns false for a repeat, so the
     * same committed operation is never counted twice. The set only grows for the ViewModel's
     * lifetime.
     */
    private val seenCommittedOperationIds = linkedSetOf<String>()
    /**
     * Regenerated only when the claim target changes, so repeated taps on the same
     * epoch:opportunity send the same key; empty until the first claim.
     */
    private var claimIdempotencyKey = ""
    private var claimTarget = ""
    /**
     * Operation id of the running proof poller, or blank when none runs; blocks a second poller
     * for the same id.
     */
    private var proofPollingOperationId = ""
    /**
     * Set when a claim outcome is unknown; the next claim reuses its opportunity, overlay, key and
     * snapshot time and skips the expiry and eligibility checks.
     */
    private var unresolvedClaim: PendingArbitrageClaim? = null
    /**
     * Bumped when a claim starts or is rejected locally; refresh captures it before its network
     * calls and discards its result if it has changed.
     */
    private var opportunityStateGeneration = 0L
    /**
     * Epoch-millis deadlines; zero makes both fetches due on the first tick.
     */
    private var nextOpportunityRefreshAt = 0L
    private var nextPairRateRefreshAt = 0L

    init {
        viewModelScope.launch {
            // Ends when viewModelScope is cancelled; refresh is awaited, so network time adds to
            // the one-second delay.
            while (isActive) {
                refresh()
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    private suspend fun refresh(forceOpportunity: Boolean = false) {
        refreshPairRatesIfDue()
        val current = _state.value
        // While a claim runs or its outcome must be resolved, the stored snapshot is frozen and
        // only the countdown moves.
        if (current.claimInProgress || current.claimResolutionRequired) {
            updateRemainingSeconds()
            return
        }
        val now = System.currentTimeMillis()
        if (!forceOpportunity && now < nextOpportunityRefreshAt) {
            // Countdowns advance every second; opportunity and personal estimates
            // refresh at most every five seconds unless the current snapshot just expired.
            val expired = updateRemainingSeconds()
            if (!expired) return
        }
        // The deadline is set before fetching, so a failing fetch still waits five seconds before
        // the next try.
        nextOpportunityRefreshAt = now + OPPORTUNITY_REFRESH_MS
        val generation = opportunityStateGeneration
        try {
            val opportunity = swapRepository.getGlobalArbitrageOpportunity().getOrThrow()
            if (!canPublishOpportunityRefresh(generation)) return
            // No live epoch: the overlay is dropped, and the status is degraded only when the
            // server says so, otherwise searching.
            if (opportunity.state != "live" || opportunity.epochId.isBlank()) {
                // Publish fail-closed immediately when there is no live epoch.
                _state.update { ui ->
                    if (ui.claimResolutionRequired) {
                        // With a pending resolution the stored opportunity and overlay are kept so
                        // a retry still has the snapshot it was made against.
                        ui.copy(
                            status = "degraded",
                            remainingSeconds = 0L,
                            error = null,
                        )
                    } else {
                        ui.copy(
                            status = if (opportunity.state == "degraded") "degraded" else "searching",
                            opportunity = opportunity,
                            overlay = null,
                            remainingSeconds = 0L,
                            error = null,
                        )
                    }
                }
                return
            }
            val overlay = swapRepository.getUserArbitrageOpportunityOverlay().getOrThrow()
            if (!canPublishOpportunityRefresh(generation)) return
            // The overlay counts only if it is live and matches the opportunity's epoch and
            // opportunity id; otherwise it is cleared.
            if (overlay.state != "live" || opportunity.epochId != overlay.epochId || opportunity.opportunityId != overlay.opportunityId) {
                _state.update { ui ->
                    if (ui.claimResolutionRequired) {
                        ui.copy(
                            status = "degraded",
                            remainingSeconds = 0L,
                            error = null,
                        )
                    } else {
                        ui.copy(
                            status = if (overlay.state == "degraded") "degraded" else "searching",
                            opportunity = opportunity,
                            overlay = null,
                            remainingSeconds = 0L,
                            error = null,
                        )
                    }
                }
                return
            }
            _state.update { ui ->
                val target = "${opportunity.epochId}:${overlay.opportunityId}"
                // Countdown uses the overlay expiry, falling back to the opportunity's when blank.
                // committedOpportunityTarget survives only while the target is unchanged, so a new
                // opportunity makes claiming possible again.
                ui.copy(
                    status = "live",
                    opportunity = opportunity,
                    overlay = overlay,
                    remainingSeconds = remainingSeconds(overlay.expiresAt.ifBlank { opportunity.expiresAt }),
                    error = null,
                    committedOpportunityTarget = ui.committedOpportunityTarget?.takeIf { it == target },
                )
            }
        } catch (error: CancellationException) {
            // Rethrown so cancellation ends the polling loop instead of being shown as a degraded
            // status.
            throw error
        } catch (error: Exception) {
            // A failure that arrives after a claim started is dropped, like a success would be.
            if (!canPublishOpportunityRefresh(generation)) return
            _state.update { current ->
                if (current.claimResolutionRequired) {
                    current.copy(status = "degraded", remainingSeconds = 0L, error = null)
                } else {
                    current.copy(
                        status = "degraded",
                        overlay = null,
                        remainingSeconds = 0L,
                        error = error.message,
                    )
                }
            }
        }
    }

    /**
     * True only if no claim started or was rejected since the refresh began and no claim is
     * running or awaiting resolution.
     */
    private fun canPublishOpportunityRefresh(generation: Long): Boolean =
        generation == opportunityStateGeneration &&
            !_state.value.claimInProgress &&
            !_state.value.claimResolutionRequired

    /**
     * Returns true only on the step from a positive count to zero, e.g. 1 then 0 gives true, but 0
     * then 0 gives false, so an already expired snapshot doesn't force a fetch every second.
     * Expiry comes from the overlay unless blank, else the opportunity; an empty string counts as
     * 0 seconds.
     */
    private fun updateRemainingSeconds(): Boolean {
        var becameExpired = false
        _state.update { current ->
            val expiresAt = current.overlay?.expiresAt?.ifBlank { current.opportunity?.expiresAt.orEmpty() }
                ?: current.opportunity?.expiresAt.orEmpty()
            val nextRemaining = remainingSeconds(expiresAt)
            // Set inside the update lambda, so the value from its last run is the one returned.
            becameExpired = current.remainingSeconds > 0L && nextRemaining == 0L
            current.copy(remainingSeconds = nextRemaining)
        }
        return becameExpired
    }

    private suspend fun refreshPairRatesIfDue(force: Boolean = false) {
        val now = System.currentTimeMillis()
        if (!force && now < nextPairRateRefreshAt) return
        nextPairRateRefreshAt = now + PAIR_RATE_REFRESH_MS
        // updatedAt values are compared as strings, so the newest is the lexicographic maximum of
        // the non-blank ones; an empty list marks rates unavailable.
        runCatching { swapRepository.getArbitragePairRates().getOrThrow() }
            .onSuccess { pairs ->
            _state.update { it.copy(
                pairRates = pairs,
                pairRatesUpdatedAt = pairs.mapNotNull { pair -> pair.updatedAt.takeIf(String::isNotBlank) }.maxOrNull(),
                pairRatesUnavailable = pairs.isEmpty(),
                pairRatesStale = false,
            ) }
        }.onFailure {
            // On failure old rates are kept and flagged stale; with no rates held they are marked
            // unavailable.
            _state.update { current -> current.copy(
                pairRatesUnavailable = current.pairRates.isEmpty(),
                pairRatesStale = current.pairRates.isNotEmpty(),
            ) }
        }
    }

    /**
     * Public entry for a claim tap; rejections only set a message key and force a refresh.
     */
    fun claimCurrentOpportunity() {
        val current = _state.value
        val retry = unresolvedClaim
        if (current.claimInProgress) return
        // A pending unresolved attempt takes precedence over whatever snapshot is now on screen.
        val sourceOpportunity = retry?.opportunity ?: current.opportunity ?: run {
            rejectLocalClaim("arbitrage_not_executed_stale")
            return
        }
        val sourceOverlay = retry?.overlay ?: current.overlay ?: run {
            rejectLocalClaim("arbitrage_not_executed_stale")
            return
        }
        val opportunity = sourceOpportunity
        val overlay = sourceOverlay
        // A fresh claim needs a positive countdown; remainingSeconds is 0 once expired or
        // unparsable.
        if (retry == null && current.remainingSeconds <= 0L) {
            rejectLocalClaim("arbitrage_not_executed_stale")
            return
        }
        if (retry == null && !overlay.eligible) {
            // Only asset_missing and gas_missing get their own message; any other blocked reason
            // maps to the generic invalid key.
            rejectLocalClaim(
                when (overlay.blockedReason) {
                    "asset_missing" -> "arbitrage_not_executed_asset_missing"
                    "gas_missing" -> "arbitrage_not_executed_gas_missing"
                    else -> "arbitrage_claim_invalid"
                },
            )
            return
        }
        // Guards against an opportunity and overlay from different epochs or opportunities being
        // sent together.
        if (opportunity.epochId != overlay.epochId || opportunity.opportunityId != overlay.opportunityId) {
            rejectLocalClaim("arbitrage_not_executed_stale")
            return
        }
        val target = "${opportunity.epochId}:${opportunity.opportunityId}"
        // A target already committed in this session is ignored without a message.
        if (retry == null && current.committedOpportunityTarget == target) return
        if (retry == null && target != claimTarget) {
            claimTarget = target
            claimIdempotencyKey = "android-arbitrage-${UUID.randomUUID()}"
        }
        val idempotencyKey = retry?.idempotencyKey ?: claimIdempotencyKey
        // Falls back to the current time when the overlay has no estimate timestamp.
        val estimateSnapshotAt = retry?.estimateSnapshotAt
            ?: overlay.estimatedAt.ifBlank { Instant.now().toString() }
        val attempt = PendingArbitrageClaim(opportunity, overlay, idempotencyKey, estimateSnapshotAt)
        // Bumped before the claim so a refresh already in flight can't overwrite the claim state.
        opportunityStateGeneration++
        _state.update { it.copy(claimInProgress = true, claimMessageKey = null) }
        viewModelScope.launch {
            val claim = try {
                swapRepository.claimArbitrage(
                    epochId = opportunity.epochId,
                    opportunityId = opportunity.opportunityId,
                    idempotencyKey = idempotencyKey,
                    displayedQuoteProofDigest = opportunity.proofDigest,
                    displayedOverlayProofDigest = overlay.proofDigest,
                ).getOrThrow()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // A trading pause is never treated as needing resolution, even if the message
                // would match.
                val paused = error.isExchangeTradingPaused()
                // Only these two messages mean the commit may have happened; the attempt is kept
                // so the retry reuses the same idempotency key.
                val resolutionRequired = !paused &&
                    (error.message == "arbitrage_claim_commit_unknown" || error.message == "arbitrage_claim_unavailable")
                unresolvedClaim = if (resolutionRequired) attempt else null
                _state.update { it.copy(
                    claimInProgress = false,
                    claimMessageKey = when {
                        resolutionRequired -> ARBITRAGE_RESULT_UNKNOWN
                        paused -> ARBITRAGE_TRADING_PAUSED
                        else -> "arbitrage_claim_invalid"
                    },
                    claimResolutionRequired = resolutionRequired,
                ) }
                // A resolvable failure skips the forced refresh so the pending snapshot stays on
                // screen.
                if (!resolutionRequired) refresh(forceOpportunity = true)
                return@launch
            }
            val disposition = classifyArbitrageClaim(claim)
            if (disposition.state != "committed") {
                // Queued is the case that sets retrySameKey, keeping the attempt like an unknown
                // commit.
                unresolvedClaim = if (disposition.retrySameKey) attempt else null
                _state.update { it.copy(
                    claimInProgress = false,
                    claimMessageKey = disposition.messageKey,
                    claimResolutionRequired = disposition.retrySameKey,
                ) }
                if (!disposition.retrySameKey) refresh(forceOpportunity = true)
                return@launch
            }
            unresolvedClaim = null
            // A repeated operationId leaves totals unchanged and clears hapticOperationId, so
            // feedback fires once per operation.
            val firstObservation = seenCommittedOperationIds.add(claim.operationId)
            _state.update { ui -> ui.copy(
                claimInProgress = false,
                claimMessageKey = null,
                claimResolutionRequired = false,
                committedOpportunityTarget = target,
                lastCommittedClaim = claim,
                sessionCommittedClaims = if (firstObservation) ui.sessionCommittedClaims + 1 else ui.sessionCommittedClaims,
                sessionPNodeGasAtomic = if (firstObservation) {
                    // Atomic strings are summed as BigInteger, e.g. "150" plus "25" gives "175";
                    // unparsable values count as zero.
                    val before = ui.sessionPNodeGasAtomic.toBigIntegerOrNull() ?: BigInteger.ZERO
                    val delta = claim.pnodeGasAtomic.toBigIntegerOrNull() ?: BigInteger.ZERO
                    (before + delta).toString()
                } else ui.sessionPNodeGasAtomic,
                sessionPNodeAsset = if (firstObservation) overlay.pnodeAsset else ui.sessionPNodeAsset,
                sessionActualTotals = if (firstObservation) {
                    mergeArbitrageSessionTotals(ui.sessionActualTotals, claim.balanceDeltas)
                } else ui.sessionActualTotals,
                sessionEstimatedTotals = if (firstObservation) {
                    // The estimate is fed to the same merge as a single delta from 0 to the
                    // overlay's net reference amount, so estimated and actual totals are keyed
                    // alike.
                    mergeArbitrageSessionTotals(
                        ui.sessionEstimatedTotals,
                        listOf(ArbitrageClaimBalanceDelta(
                            asset = overlay.estimatedNetReferenceAsset,
                            beforeAtomic = "0",
                            afterAtomic = overlay.estimatedNetReferenceAtomic,
                            deltaAtomic = overlay.estimatedNetReferenceAtomic,
                        )),
                    )
                } else ui.sessionEstimatedTotals,
                sessionEstimateSnapshotAt = if (firstObservation) estimateSnapshotAt else ui.sessionEstimateSnapshotAt,
                hapticOperationId = if (firstObservation) claim.operationId else null,
            ) }
            // Proof polling runs on its own; the forced refresh waits 1.8 seconds so the success
            // result stays readable first.
            observeOperationProof(claim.operationId)
            refreshPairRatesIfDue(force = true)
            delay(SUCCESS_READABILITY_MS)
            refresh(forceOpportunity = true)
        }
    }

    /**
     * Bumping the generation drops any refresh in flight, so the forced refresh launched here is
     * what publishes next.
     */
    private fun rejectLocalClaim(messageKey: String) {
        opportunityStateGeneration++
        // Stale or ineligible snapshots fail closed locally and trigger a forced refresh.
        _state.update { it.copy(claimMessageKey = messageKey) }
        viewModelScope.launch { refresh(forceOpportunity = true) }
    }

    /**
     * Polls one operation's proof until it validates, a newer claim replaces it, or the time cap
     * passes; blank ids and an id already being polled are ignored.
     */
    private fun observeOperationProof(operationId: String) {
        if (operationId.isBlank() || proofPollingOperationId == operationId) return
        proofPollingOperationId = operationId
        viewModelScope.launch {
            try {
                val startedAt = System.currentTimeMillis()
                var delayMs = 0L
                // Bounded by wall-clock time since start, not by attempt count.
                while (System.currentTimeMillis() - startedAt <= PROOF_POLL_MAX_ELAPSED_MS) {
                    if (delayMs > 0) delay(delayMs)
                    val claim = _state.value.lastCommittedClaim
                    // Stops once another claim is shown or the claim already has proof_ready.
                    if (claim == null || claim.operationId != operationId || claim.proofState == "proof_ready") return@launch
                    val proof = swapRepository.getArbitrageOperationProof(operationId).getOrNull()
                    // validateArbitrageOperationProof returns null for a valid proof; fetch errors
                    // and invalid proofs just lead to the next attempt.
                    if (proof != null && validateArbitrageOperationProof(proof, operationId, claim.transactionId) == null) {
                        _state.update { current ->
                            val active = current.lastCommittedClaim
                            if (active?.operationId == operationId) {
                                current.copy(lastCommittedClaim = active.copy(proofState = proof.proofState))
                            } else {
                                current
                            }
                        }
                        return@launch
                    }
                    // Backoff runs 0, 1000, 2000, 4000, 8000, then 10000 ms for every later wait.
                    delayMs = if (delayMs == 0L) POLL_INTERVAL_MS else (delayMs * 2).coerceAtMost(10_000L)
                }
            } finally {
                // Cleared only if no newer poll took over the field, so a finished poller never
                // cancels another's guard.
                if (proofPollingOperationId == operationId) proofPollingOperationId = ""
            }
        }
    }

    /**
     * Clears only a matching id, so a late acknowledgment can't swallow feedback for a newer
     * operation.
     */
    fun acknowledgeHaptic(operationId: String) {
        _state.update { current ->
            if (current.hapticOperationId == operationId) current.copy(hapticOperationId = null) else current
        }
    }

    companion object {
        private const val POLL_INTERVAL_MS = 1_000L
        // Pause after a committed claim before the forced opportunity refresh.
        private const val SUCCESS_READABILITY_MS = 1_800L
        // Wall-clock cap for exponential proof polling; the backoff interval is capped at 10s.
        private const val PROOF_POLL_MAX_ELAPSED_MS = 120_000L
        private const val OPPORTUNITY_REFRESH_MS = 5_000L
        private const val PAIR_RATE_REFRESH_MS = 5_000L
        const val ARBITRAGE_RESULT_UNKNOWN = "arbitrage_result_unknown"
        const val ARBITRAGE_TRADING_PAUSED = "arbitrage_trading_paused"

        /**
         * Truncates to whole seconds: an expiry 12.5 s ahead gives 12; past, blank or unparsable
         * times give 0.
         */
        private fun remainingSeconds(expiresAt: String): Long =
            runCatching {
                (Instant.parse(expiresAt).toEpochMilli() - System.currentTimeMillis())
                    .coerceAtLeast(0L) / 1_000
            }.getOrDefault(0L)
    }
}

/**
 * Returns null for a usable proof, else an error key; a wrong envelope id or unready state is "not
 * ready", a structural problem is "invalid". Hash fields are checked only for a length of 64
 * characters.
 */
fun validateArbitrageOperationProof(
    proof: ArbitrageOperationProof,
    expectedOperationId: String,
    expectedTransactionId: String,
): String? {
    if (proof.operationEnvelopeId != expectedOperationId || proof.proofState != "proof_ready") {
        return "arbitrage_operation_proof_not_ready"
    }
    if (
        proof.transactionId.isBlank() ||
        proof.transactionId != expectedTransactionId ||
        proof.blockId.isBlank() ||
        proof.blockSequence < 1L ||
        proof.blockHash.length != 64 ||
        proof.leafIndex < 0 ||
        proof.leafHash.length != 64 ||
        proof.merkleRoot.length != 64 ||
        proof.readyAt.isBlank()
    ) {
        return "arbitrage_operation_proof_invalid"
    }
    return null
}

fun classifyArbitrageClaim(claim: ArbitrageClaimResult): ArbitrageClaimDisposition =
    when {
        // Both status and executionState must be committed and the payload must pass validation; a
        // committed answer failing validation is reported as invalid.
        claim.status == "committed" && claim.executionState == "committed" ->
            validateCommittedArbitrageClaim(claim)
                ?.let {
                    ArbitrageClaimDisposition("invalid", "arbitrage_claim_invalid")
                }
                ?: ArbitrageClaimDisposition("committed")

        // Queued means the outcome isn't known yet, so retrySameKey makes the caller keep the
        // attempt and key.
        claim.status == "queued" ->
            ArbitrageClaimDisposition(
                state = "result_unknown",
                messageKey = "arbitrage_result_unknown",
                retrySameKey = true,
            )

        // Each listed status maps to "arbitrage_not_executed_<status>", e.g. gas_missing gives
        // arbitrage_not_executed_gas_missing; risk_denied has its own key.
        claim.executionState == "not_executed" &&
            claim.status in
                setOf(
                    "consumed",
                    "stale",
                    "not_profitable",
                    "asset_missing",
                    "gas_missing",
                    "risk_denied",
                    "overloaded",
                ) ->
            ArbitrageClaimDisposition(
                state = "not_executed",
                messageKey =
                    if (claim.status == "risk_denied") {
                        "arbitrage_risk_denied"
                    } else {
                        "arbitrage_not_executed_${claim.status}"
                    },
            )

        else -> ArbitrageClaimDisposition("invalid", "arbitrage_claim_invalid")
    }

/**
 * Checks run in order and the first failure's key is returned, so one message names the earliest
 * failing check.
 */
fun validateCommittedArbitrageClaim(claim: ArbitrageClaimResult): String? {
    if (claim.status != "committed" || claim.executionState != "committed") {
        return "arbitrage_not_committed"
    }
    if (claim.operationId.isBlank() || claim.transactionId.isBlank()) {
        return "arbitrage_operation_proof_missing"
    }
    if (
        !isUnsignedAtomic(claim.inputAtomic) ||
        !isUnsignedAtomic(claim.outputAtomic) ||
        !isUnsignedAtomic(claim.netAtomic) ||
        !isUnsignedAtomic(claim.pnodeGasAtomic)
    ) {
        return "arbitrage_amount_proof_invalid"
    }
    if (
        claim.balanceDeltas.isEmpty() ||
        claim.balanceDeltas.any { delta ->
            delta.asset.code.isBlank() ||
                !isUnsignedAtomic(delta.beforeAtomic) ||
                !isUnsignedAtomic(delta.afterAtomic) ||
                !isSignedAtomic(delta.deltaAtomic)
        }
    ) {
        return "arbitrage_balance_proof_invalid"
    }
    if (
        claim.reconciliationStatus.isBlank() ||
        claim.proofState !in setOf("proof_pending", "proof_ready") ||
        claim.committedAt.isBlank() ||
        claim.resultDigest.isBlank()
    ) {
        return "arbitrage_commit_proof_incomplete"
    }
    return null
}

/**
 * Totals are keyed by code, chain and decimals; existing order is kept and new assets are
 * appended. E.g. existing +100 plus delta -30 for the same key gives "70"; the stored asset is
 * replaced by the delta's asset.
 */
fun mergeArbitrageSessionTotals(
    existing: List<ArbitrageSessionTotal>,
    deltas: List<ArbitrageClaimBalanceDelta>,
): List<ArbitrageSessionTotal> {
    val totals = linkedMapOf<String, ArbitrageSessionTotal>()
    existing.forEach { total -> totals[total.asset.sessionKey()] = total }
    deltas.forEach { delta ->
        val key = delta.asset.sessionKey()
        totals[key] =
            ArbitrageSessionTotal(
                asset = delta.asset,
                deltaAtomic = ((totals[key]?.deltaAtomic?.toBigIntegerOrNull() ?: BigInteger.ZERO) +
                    (delta.deltaAtomic.toBigIntegerOrNull() ?: BigInteger.ZERO)).toString(),
            )
    }
    return totals.values.toList()
}

private fun ArbitrageAsset.sessionKey(): String = "$code|$chain|$decimals"

/**
 * Digits only: no sign, and an empty string fails.
 */
private fun isUnsignedAtomic(value: String): Boolean = value.matches(Regex("\\d+"))

private fun isSignedAtomic(value: String): Boolean = value.matches(Regex("-?\\d+"))

/**
 * Shows at most six fraction digits, truncated, not rounded. E.g. "1234567" with 8 decimals pads
 * to "001234567", whole "0", fraction "012345", giving "0.012345 CODE"; "5" gives "<0.000001" so a
 * positive amount never reads as zero.
 */
fun formatArbitrageAtomic(
    value: String,
    asset: ArbitrageAsset,
): String {
    val rawTrimmed = value.trim()
    // Anything not purely digits, negatives included, is shown as 0.
    val raw = if (rawTrimmed.matches(Regex("\\d+"))) rawTrimmed else "0"
    val decimals = asset.decimals.coerceAtLeast(0)
    // With no decimals the raw integer is shown; trim removes the trailing space when the code is
    // blank.
    if (decimals == 0) return "$raw ${asset.code}".trim()
    val visible = decimals.coerceAtMost(6).coerceAtLeast(1)
    val padded = raw.padStart(decimals + 1, '0')
    val whole = padded.dropLast(decimals)
    val fraction = padded.takeLast(decimals).take(visible).trimEnd('0')
    val rendered =
        when {
            BigInteger(raw) > BigInteger.ZERO && whole == "0" && fraction.isBlank() ->
                "<0.${"0".repeat(visible - 1)}1"
            fraction.isBlank() -> whole
            else -> "$whole.$fraction"
        }
    return "$rendered ${asset.code}".trim()
}

/**
 * 125 gives "02:05"; minutes are not capped, so 3600 gives "60:00".
 */
fun formatArbitrageTimer(seconds: Long): String {
    val safe = seconds.coerceAtLeast(0)
    return "%02d:%02d".format(safe / 60, safe % 60)
}

/**
 * Formats the absolute value and prefixes the sign, e.g. "-1500" with 3 decimals gives "-1.5
 * CODE"; zero or unparsable input gets no sign.
 */
fun formatArbitrageSignedAtomic(
    value: String,
    asset: ArbitrageAsset,
): String {
    val amount = value.toBigIntegerOrNull() ?: BigInteger.ZERO
    val sign =
        when {
            amount > BigInteger.ZERO -> "+"
            amount < BigInteger.ZERO -> "-"
            else -> ""
        }
    return sign + formatArbitrageAtomic(amount.abs().toString(), asset)
}

/**
 * Unparsable input counts as not positive.
 */
fun isPositiveArbitrageAtomic(value: String): Boolean =
    runCatching { BigInteger(value) > BigInteger.ZERO }.getOrDefault(false)
