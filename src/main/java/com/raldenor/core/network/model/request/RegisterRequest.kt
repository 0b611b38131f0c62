/*
 * Holds sign-up data: only password is required, email, phone, username and referral codes default
 * to null, and registration_source defaults to "android".
 */
package com.raldenor.core.network.model.request

data class RegisterRequest(
    val email: String? = null,
    val phone: String? = null,
    val username: String? = null,
    val password: String,
    val referral_code: String? = null,
    val registration_source: String = "android",
    val referral_fallback_code: String? = null,
)
