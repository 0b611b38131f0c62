/*
 * Returns the session gateway's sessionExpiredEvents Flow as is, so which expiry events arrive,
 * and when, is decided by that gateway.
 */
package com.raldenor.shared.auth.usecase

import com.raldenor.shared.auth.gateway.SessionExpiryEvent
import com.raldenor.shared.auth.gateway.SessionGateway
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class ObserveSessionExpiryUseCase @Inject constructor(
    private val sessionGateway: SessionGateway
) {
    operator fun invoke(): Flow<SessionExpiryEvent> = sessionGateway.sessionExpiredEvents
}
