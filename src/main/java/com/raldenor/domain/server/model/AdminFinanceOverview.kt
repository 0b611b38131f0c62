/*
 * Immutable finance summary of withdrawal and transfer counts, with today's volume as Double.
 */
package com.raldenor.domain.server.model

data class AdminFinanceOverview(
    val pendingWithdrawals: Int,
    val approvedToday: Int,
    val failedToday: Int,
    val volumeToday: Double,
    val pendingTransfers: Int
)
