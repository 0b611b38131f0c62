/*
 * Snapshot of session flags: authentication, likely token validity, and which tokens are present.
 */
package com.raldenor.shared.domain.auth

data class AuthSessionState(
    val isAuthenticated: Boolean,
    val isTokenLikelyValid: Boolean,
    val hasAccessToken: Boolean,
    val hasRefreshToken: Boolean
)
