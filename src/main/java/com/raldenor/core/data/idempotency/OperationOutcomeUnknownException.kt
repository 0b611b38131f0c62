package com.raldenor.core.data.idempotency

/**
 * Thrown when a mutation may have reached the server but the client has no definitive evidence
 * of whether it executed. Carries the HTTP status when one was received.
 */
internal class OperationOutcomeUnknownException(
    val httpStatus: Int? = null,
    cause: Throwable? = null,
) : Exception("operation_outcome_unknown", cause)
