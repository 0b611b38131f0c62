/*
 * Models the state of a deferred bid request: idle, loading, success, or an error carrying a
 * message.
 */
package com.raldenor.feature.referral.viewmodel

sealed class DeferredBidStatus {
    data object Idle : DeferredBidStatus()
    data object Loading : DeferredBidStatus()
    data object Success : DeferredBidStatus()
    data class Error(val message: String) : DeferredBidStatus()
}
