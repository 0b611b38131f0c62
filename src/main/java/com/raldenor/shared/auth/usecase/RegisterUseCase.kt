package com.raldenor.shared.auth.usecase

import com.raldenor.core.common.result.Result
import com.raldenor.shared.auth.gateway.AuthGateway
import javax.inject.Inject

class RegisterUseCase @Inject constructor(
    private val authGateway: AuthGateway
) {
    /**
     * username and referralCode may be null, and referralFallbackCode defaults to null. All five
     * values are forwarded to the gateway by name.
     */
    suspend operator fun invoke(
        email: String,
        username: String?,
        password: String,
        referralCode: String?,
        referralFallbackCode: String? = null
    ): Result<Unit> = authGateway.register(
        email = email,
        username = username,
        password = password,
        referralCode = referralCode,
        referralFallbackCode = referralFallbackCode
    )
}
