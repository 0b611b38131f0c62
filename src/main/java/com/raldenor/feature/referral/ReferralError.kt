/*
 * Enumerates the referral failure cases as a sealed set; only WithdrawalFailed carries data, the
 * server's message, and the rest are singletons.
 */
package com.raldenor.feature.referral

sealed interface ReferralError {
    data object LoadingFailed : ReferralError
    data class WithdrawalFailed(val serverMessage: String) : ReferralError
    data object MinWithdrawal : ReferralError
    data object InvalidWallet : ReferralError
    data object WalletMismatch : ReferralError
    data object WalletNotBound : ReferralError
    data object ClaimFailed : ReferralError
}
