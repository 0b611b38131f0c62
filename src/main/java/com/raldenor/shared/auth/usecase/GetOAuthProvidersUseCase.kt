/*
 * Fetches the OAuth provider names from the auth gateway and returns the gateway's Result
 * unchanged to the caller.
 */
package com.raldenor.shared.auth.usecase

import com.raldenor.core.common.result.Result
import com.raldenor.shared.auth.gateway.AuthGateway
import javax.inject.Inject

class GetOAuthProvidersUseCase @Inject constructor(
    private val authGateway: AuthGateway
) {
    suspend operator fun invoke(): Result<List<String>> = authGateway.getOAuthProviders()
}
