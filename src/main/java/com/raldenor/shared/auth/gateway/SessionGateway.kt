/*
 * Exposes the current session state, a stream of expiry events and a manual-logout hook.
 */
package com.raldenor.shared.auth.gateway

import com.raldenor.shared.domain.auth.AuthSessionState
import kotlinx.coroutines.flow.Flow

interface SessionGateway {
    fun currentSessionState(): AuthSessionState

    val sessionExpiredEvents: Flow<SessionExpiryEvent>

    fun notifyManualLogout()
}
