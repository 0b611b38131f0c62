/*
 * Records a single provider withdrawal request as seen by an admin.
 */
package com.raldenor.domain.server.model

/**
 * Status is a free-form string with no fixed set of values.
 */
data class AdminProviderWithdrawal(
    val id: String,
    val providerId: String,
    val providerEmail: String,
    val amount: Double,
    val status: String,
    val requestedAt: String,
)
