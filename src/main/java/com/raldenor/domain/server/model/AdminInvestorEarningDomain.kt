/*
 * One dated payout record: total USD distributed, investor count and source.
 */
package com.raldenor.domain.server.model

data class AdminInvestorEarningDomain(
    val id: String,
    val date: String,
    val totalDistributedUsd: Double,
    val investorsCount: Int,
    val source: String,
)
