/*
 * Wraps a list of login event records as one response object.
 */
package com.raldenor.feature.profile.data

data class LoginHistoryResponse(
    val events: List<LoginEventDto>
)
