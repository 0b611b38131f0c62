package com.raldenor.core.data.idempotency

/** Structural proof copied from a backend DTO. */
data class ExchangeAttemptWitness(
    val source: String, val state: String, val orderId: String? = null,
    val orderOperationEnvelopeId: String? = null, val orderRowVersion: String? = null,
)
