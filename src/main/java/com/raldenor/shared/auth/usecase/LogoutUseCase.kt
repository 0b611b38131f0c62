/*
 * Ends the session: the session gateway is told the logout is manual before the auth gateway logs
 * out.
 */
package com.raldenor.shared.auth.usecase

import com.raldenor.shared.auth.gateway.AuthGateway
import com.raldenor.shared.auth.gateway.SessionGateway
import javax.inject.Inject

class LogoutUseCase @Inject constructor(
    private val authGateway: AuthGateway,
    private val sessionGateway: SessionGateway
) {
    operator fun invoke() {
        sessionGateway.notifyManualLogout()
        authGateway.logout()
    }
}
