/*
 * Status report with raw status text, confirmation count, and a nullable hash and error.
 */
package com.raldenor.feature.topup

data class TopupStatusResult(
    val status: String,
    val confirmations: Int,
    val txHash: String?,
    val errorMessage: String?,
)
