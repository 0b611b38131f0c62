/*
 * Pairs a password with a code, both required and non-null.
 */
package com.raldenor.core.network.model.request

data class TwoFactorDisableRequest(
    val password: String,
    val code: String,
)
