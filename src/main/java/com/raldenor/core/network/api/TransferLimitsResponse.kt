package com.raldenor.core.network.api

/**
 * Amounts are decimal strings; monthly fields default to "0.00" when not supplied.
 */
data class TransferLimitsResponse(
    val daily_used: String,
    val daily_limit: String,
    val daily_remaining: String,
    val weekly_used: String,
    val weekly_limit: String,
    val weekly_remaining: String,
    val monthly_used: String = "0.00",
    val monthly_limit: String = "0.00",
    val monthly_remaining: String = "0.00"
) {
    // No-argument constructor so that JSON parsing applies the monthly defaults.
    private constructor() : this("", "", "", "", "", "")
}
