/*
 * Immutable record of one amount applied to a balance in a given currency.
 */
package com.raldenor.domain.server.model

import java.time.Instant

/**
 * Both balances are kept alongside the amount; the user, reference, description and creator fields
 * are nullable.
 */
data class AdminLedgerEntry(
    val id: Long,
    val userId: String?,
    val currency: String,
    val operation: String,
    val amount: Double,
    val balanceBefore: Double,
    val balanceAfter: Double,
    val referenceType: String?,
    val referenceId: String?,
    val description: String?,
    val createdBy: String?,
    val createdAt: Instant
)
