/*
 * Stores one order attempt: its placement tuple, its phase (starting at SEALED) and an optional
 * witness.
 */
package com.raldenor.core.data.idempotency

data class ExchangeOrderAttemptRecord(
    val version: Int = 1,
    val tuple: ExchangePlacementTuple,
    val phase: ExchangeAttemptPhase = ExchangeAttemptPhase.SEALED,
    val witness: ExchangeAttemptWitness? = null
) {
    /**
     * True only for ORDER_CONFIRMED or ABSENCE_CONFIRMED.
     */
    val isTerminal: Boolean
        get() = phase == ExchangeAttemptPhase.ORDER_CONFIRMED ||
            phase == ExchangeAttemptPhase.ABSENCE_CONFIRMED
}
