/*
 * Holds an OAuth provider name; code, id_token and both referral codes are optional and default to
 * null.
 */
package com.raldenor.core.network.model.request

data class OAuthLoginRequest(
    val provider: String,
    val code: String? = null,
    val id_token: String? = null,
    val referral_code: String? = null,
    val referral_fallback_code: String? = null,
)
