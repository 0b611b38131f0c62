/*
 * Marks stored exchange attempt data that cannot be used.
 */
package com.raldenor.core.data.idempotency

class ExchangeAttemptCorruptException : IllegalStateException("exchange_attempt_corrupt")
