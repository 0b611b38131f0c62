/*
 * Top-up status snapshot: status text, confirmation count, optional transaction hash and error
 * message.
 */
package com.raldenor.feature.advertisercabinet

data class TopupStatusResult(
    val status: String,
    val confirmations: Int,
    val txHash: String?,
    val errorMessage: String?,
)
