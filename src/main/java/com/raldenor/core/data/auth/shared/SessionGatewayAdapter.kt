/*
 * Adapts token storage and the network layer's session-expiry notifier to the shared
 * SessionGateway contract. Each session-state query reads TokenStore afresh and caches nothing.
 * Expiry events pass through the notifier's flow, mapped to SessionExpiryEvent with only the
 * manual-logout flag kept.
 */
package com.raldenor.core.data.auth.shared

import com.raldenor.core.network.auth.SessionExpiredNotifier
import com.raldenor.shared.auth.gateway.SessionExpiryEvent
import com.raldenor.shared.auth.gateway.SessionGateway
import com.raldenor.shared.domain.auth.AuthSessionState
import com.raldenor.shared.storage.TokenStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class SessionGatewayAdapter @Inject constructor(
    private val tokenStore: TokenStore,
    private val sessionExpiredNotifier: SessionExpiredNotifier,
) : SessionGateway {

    override val sessionExpiredEvents: Flow<SessionExpiryEvent> =
        sessionExpiredNotifier.sessionExpired.map { SessionExpiryEvent(it.isManualLogout) }

    /**
     * A token counts as present only when it is non-null and not blank, so a blank stored value
     * reports as missing.
     */
    override fun currentSessionState(): AuthSessionState {
        val accessToken = tokenStore.getAccessToken()
        val refreshToken = tokenStore.getRefreshToken()
        return AuthSessionState(
            isAuthenticated = tokenStore.isAuthenticated(),
            isTokenLikelyValid = tokenStore.isTokenLikelyValid,
            hasAccessToken = !accessToken.isNullOrBlank(),
            hasRefreshToken = !refreshToken.isNullOrBlank(),
        )
    }

    override fun notifyManualLogout() {
        // Passing true marks this expiry as a manual logout, which sessionExpiredEvents then
        // carries as isManualLogout.
        sessionExpiredNotifier.notifySessionExpired(true)
    }
}
