/*
 * Investor position: share percent, term in years, string start and end dates, status, USD
 * principal and earnings, and a renewal flag.
 */
package com.raldenor.domain.server.model

data class AdminInvestorPositionDomain(
    val id: String,
    val userId: String,
    val username: String,
    val email: String,
    val sharePercent: Double,
    val years: Int,
    val startDate: String,
    val endDate: String,
    val status: String,
    val principalUsd: Double,
    val totalEarnedUsd: Double,
    val isRenewal: Boolean,
)
