/*
 * Login outcome with optional tokens, a two-factor flag and an optional user id.
 */
package com.raldenor.shared.network.auth

data class NetworkLoginResult(
    val tokenPair: NetworkTokenPair?,
    val requiresTwoFactor: Boolean,
    val userId: String?,
)
