/*
 * Response body holding a message and an optional, nullable expiry string.
 */
package com.raldenor.feature.profile.data

data class SendVerificationCodeResponse(
    val message: String,
    val expires_at: String? = null
)
