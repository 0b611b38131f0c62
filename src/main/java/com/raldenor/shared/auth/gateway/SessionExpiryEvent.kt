/*
 * Carries a session-expiry notice, flagging whether a manual logout caused it.
 */
package com.raldenor.shared.auth.gateway

data class SessionExpiryEvent(
    val isManualLogout: Boolean,
)
