/*
 * Password login body; email and phone are both optional and default to null.
 */
package com.raldenor.core.network.model.request

data class LoginRequest(
    val email: String? = null,
    val phone: String? = null,
    val password: String
)
