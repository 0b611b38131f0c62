/*
 * Outcome of exchanging an install token.
 */
package com.raldenor.shared.network.auth

data class NetworkInstallTokenExchangeResult(
    val tokenPair: NetworkTokenPair?,
    val requires2FA: Boolean,
    val userId: String?,
) {
    /**
     * True only when a token pair is present and requires2FA is false.
     */
    val isSuccess: Boolean
        get() = tokenPair != null && !requires2FA
}
