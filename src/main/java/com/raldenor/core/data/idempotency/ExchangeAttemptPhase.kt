package com.raldenor.core.data.idempotency

/** Lifecycle phases of a local exchange-order placement attempt. */
enum class ExchangeAttemptPhase { SEALED, POSSIBLE_SEND, ORDER_CONFIRMED, ABSENCE_CONFIRMED }
