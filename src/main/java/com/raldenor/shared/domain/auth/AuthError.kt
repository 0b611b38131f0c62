/*
 * Auth failure code and message, both defaulted so AuthError() needs no arguments.
 */
package com.raldenor.shared.domain.auth

data class AuthError(
    val code: Int = 0,
    val message: String = "Unknown auth error"
)
