/*
 * Carries the result of a preview request: the ids and digest that a later placement must repeat,
 * acceptance flags, cost and balance figures as strings, and an optional monotonic readiness
 * deadline.
 */
package com.raldenor.core.data.repository

data class ExchangeOrderPreview(
    val clientIntentId: String,
    val previewId: String,
    val previewDigest: String,
    val accepted: Boolean,
    val executionSupported: Boolean,
    val reasonCode: String,
    val hold: String,
    val maxFee: String,
    val pnodeGas: String,
    val availableBefore: String,
    val availableAfter: String,
    val expiresAt: String,
    val userId: String? = null,
    val marketId: String? = null,
    val reviewedDraft: ExchangeOrderDraft? = null,
    val readyUntilMonoMs: Long? = null,
    val notional: ExchangePreviewNotional? = null,
)
