/*
 * Holds one provider assignment of a server under an order, with its plan, status, dates and
 * billing.
 */
package com.raldenor.domain.marketplace.repository

data class Assignment(
    val orderId: String,
    val serverId: String,
    val planName: String,
    val customerId: String,
    val status: String,
    val startedAt: String?,
    val expiresAt: String?,
    val billingType: String,
    val monthlyValue: Double
)
