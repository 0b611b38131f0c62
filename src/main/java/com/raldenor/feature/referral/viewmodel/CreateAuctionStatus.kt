/*
 * Tracks the lifecycle of creating an auction, and only the error state carries a message string.
 */
package com.raldenor.feature.referral.viewmodel

/** Status of creating an auction. */
sealed class CreateAuctionStatus {
    data object Idle : CreateAuctionStatus()
    data object Loading : CreateAuctionStatus()
    data object Success : CreateAuctionStatus()
    data class Error(val message: String) : CreateAuctionStatus()
}
