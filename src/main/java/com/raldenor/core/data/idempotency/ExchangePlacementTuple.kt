/*
 * Carries the parameters of one order placement: actor, market, intent and preview identifiers,
 * policy and reference versions, and the order terms.
 */
package com.raldenor.core.data.idempotency

/**
 * Amounts and timestamps are held as strings rather than as numeric or time types.
 */
data class ExchangePlacementTuple(
    val actorId: String,
    val marketId: String,
    val clientIntentId: String,
    val previewId: String,
    val previewDigest: String,
    val placementKey: String,
    val previewOperationEnvelopeId: String,
    val marketPolicyVersion: Long,
    val referenceVersion: Long?,
    val previewExpiresAt: String,
    val side: String,
    val orderType: String,
    val timeInForce: String,
    val quantity: String,
    val quantityBase: String,
    val limitPrice: String?,
    val stopPrice: String?,
    val orderExpiresAt: String?,
    val marketSlippageBps: Int?
)
