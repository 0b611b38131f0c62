package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ArbitrageAsset
import com.raldenor.core.data.repository.ArbitrageClaimBalanceDelta
import com.raldenor.core.data.repository.ArbitrageClaimResult
import com.raldenor.core.data.repository.ArbitrageOperationProof
import java.math.BigInteger

/**
 * Returns null when the proof is usable, otherwise a message key. Hash fields are checked only for
 * a length of 64 characters, not for their content.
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
        // Both fields must be committed and the claim must pass validation. The specific
        // validation key is dropped here and reported as the generic invalid key.
        claim.status == "committed" && claim.executionState == "committed" ->
            validateCommittedArbitrageClaim(claim)
                ?.let {
                    ArbitrageClaimDisposition("invalid", "arbitrage_claim_invalid")
                }
                ?: ArbitrageClaimDisposition("committed")

        // A queued claim has no known outcome yet, so it asks for timestamp recovery instead of
        // being treated as failed.
        claim.status == "queued" ->
            ArbitrageClaimDisposition(
                reconciliationState = "result_unknown",
                messageKey = "arbitrage_result_unknown",
                startTimestampRecovery = true,
            )

        // A claim counts as not executed only when both executionState and status agree.
        // risk_denied gets its own key; other statuses map to a per-status key.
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
                reconciliationState = "not_executed",
                messageKey =
                    if (claim.status == "risk_denied") {
                        "arbitrage_risk_denied"
                    } else {
                        "arbitrage_not_executed_${claim.status}"
                    },
            )

        else -> ArbitrageClaimDisposition("invalid", "arbitrage_claim_invalid")
    }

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

fun mergeArbitrageSessionTotals(
    existing: List<ArbitrageSessionTotal>,
    deltas: List<ArbitrageClaimBalanceDelta>,
): List<ArbitrageSessionTotal> {
    val totals = linkedMapOf<String, ArbitrageSessionTotal>()
    // Existing totals are inserted first, so they keep their order and new assets are appended.
    // The key includes chain and decimals, so one code on two chains stays separate.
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

private fun isUnsignedAtomic(value: String): Boolean = value.matches(Regex("\\d+"))

private fun isSignedAtomic(value: String): Boolean = value.matches(Regex("-?\\d+"))

fun formatArbitrageAtomic(
    value: String,
    asset: ArbitrageAsset,
): String {
    val rawTrimmed = value.trim()
    // Anything other than plain digits, including a negative sign, renders as 0.
    val raw = if (rawTrimmed.matches(Regex("\\d+"))) rawTrimmed else "0"
    val decimals = asset.decimals.coerceAtLeast(0)
    if (decimals == 0) return "$raw ${asset.code}".trim()
    // At most 6 fraction digits are shown and the rest are cut off, not rounded. For example,
    // "1500000" with 6 decimals gives "1.5".
    val visible = decimals.coerceAtMost(6).coerceAtLeast(1)
    val padded = raw.padStart(decimals + 1, '0')
    val whole = padded.dropLast(decimals)
    val fraction = padded.takeLast(decimals).take(visible).trimEnd('0')
    val rendered =
        when {
            // A nonzero amount too small to show, such as "1" with 8 decimals, renders as
            // "<0.000001" rather than 0.
            BigInteger(raw) > BigInteger.ZERO && whole == "0" && fraction.isBlank() ->
                "<0.${"0".repeat(visible - 1)}1"
            fraction.isBlank() -> whole
            else -> "$whole.$fraction"
        }
    return "$rendered ${asset.code}".trim()
}

fun formatArbitrageTimer(seconds: Long): String {
    val safe = seconds.coerceAtLeast(0)
    // Minutes do not wrap at 60, so 3725 becomes "62:05".
    return "%02d:%02d".format(safe / 60, safe % 60)
}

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
    // The absolute value is passed because formatArbitrageAtomic turns a leading "-" into 0.
    return sign + formatArbitrageAtomic(amount.abs().toString(), asset)
}

fun isPositiveArbitrageAtomic(value: String): Boolean =
    runCatching { BigInteger(value) > BigInteger.ZERO }.getOrDefault(false)
