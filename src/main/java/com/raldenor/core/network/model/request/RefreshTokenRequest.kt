/*
 * Wraps a single required refresh token string in one value.
 */
package com.raldenor.core.network.model.request

data class RefreshTokenRequest(val refresh_token: String)
