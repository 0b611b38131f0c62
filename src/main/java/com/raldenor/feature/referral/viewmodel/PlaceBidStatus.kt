/*
 * Tracks a place-bid request through idle, loading, success, or an error carrying a message.
 */
package com.raldenor.feature.referral.viewmodel

sealed class PlaceBidStatus {
    data object Idle : PlaceBidStatus()
    data object Loading : PlaceBidStatus()
    data object Success : PlaceBidStatus()
    data class Error(val message: String) : PlaceBidStatus()
}
