/*
 * Pairs a user id with a second-factor code for a login request body.
 */
package com.raldenor.core.network.model.request

data class TwoFactorLoginRequest(
    val user_id: String,
    val code: String
)
