/*
 * Passes session state, expiry events and manual-logout notices straight through to the injected
 * SessionGateway, adding no logic of its own.
 */
package com.raldenor.shared.auth.session

import com.raldenor.shared.auth.gateway.SessionExpiryEvent
import com.raldenor.shared.auth.gateway.SessionGateway
import com.raldenor.shared.domain.auth.AuthSessionState
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthSessionCoordinator @Inject constructor(
    private val sessionGateway: SessionGateway,
) {
    /**
     * The gateway's own flow object, read once when this singleton is built.
     */
    val sessionExpiredEvents: Flow<SessionExpiryEvent> = sessionGateway.sessionExpiredEvents

    fun currentState(): AuthSessionState = sessionGateway.currentSessionState()

    fun notifyManualLogout() = sessionGateway.notifyManualLogout()
}
