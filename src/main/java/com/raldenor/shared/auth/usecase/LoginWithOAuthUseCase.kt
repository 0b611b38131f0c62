package com.raldenor.shared.auth.usecase

import com.raldenor.core.common.result.Result
import com.raldenor.shared.auth.gateway.AuthGateway
import com.raldenor.shared.network.auth.OAuthProviderType
import javax.inject.Inject

class LoginWithOAuthUseCase @Inject constructor(
    private val authGateway: AuthGateway
) {
    /**
     * referralCode may be null, and idToken, code and referralFallbackCode default to null.
     * Every argument is forwarded to the gateway by name.
     */
    suspend operator fun invoke(
        provider: OAuthProviderType,
        referralCode: String?,
        idToken: String? = null,
        code: String? = null,
        referralFallbackCode: String? = null
    ): Result<Unit> = authGateway.loginWithOAuth(
        provider = provider,
        referralCode = referralCode,
        idToken = idToken,
        code = code,
        referralFallbackCode = referralFallbackCode
    )
}
