/*
 * Pairs a state string with a nullable ExchangeOrder that has no default, so every caller must
 * pass it.
 */
package com.raldenor.core.data.repository

data class ExchangeCancelResult(
    val state: String,
    val order: ExchangeOrder?,
)
