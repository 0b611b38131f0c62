/*
 * Tracks the lifecycle of an auto-overbid request, and only the error state carries a message.
 */
package com.raldenor.feature.referral.viewmodel

sealed class AutoOverbidStatus {
    data object Idle : AutoOverbidStatus()
    data object Loading : AutoOverbidStatus()
    data object Success : AutoOverbidStatus()
    data class Error(val message: String) : AutoOverbidStatus()
}
