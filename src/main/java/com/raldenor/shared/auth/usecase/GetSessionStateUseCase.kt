/*
 * Returns the session gateway's current AuthSessionState snapshot; invoke is a plain,
 * non-suspending call, so callers need no coroutine.
 */
package com.raldenor.shared.auth.usecase

import com.raldenor.shared.auth.gateway.SessionGateway
import com.raldenor.shared.domain.auth.AuthSessionState
import javax.inject.Inject

class GetSessionStateUseCase @Inject constructor(
    private val sessionGateway: SessionGateway
) {
    operator fun invoke(): AuthSessionState = sessionGateway.currentSessionState()
}
