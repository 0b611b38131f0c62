/*
 * Forwards email and password to the auth gateway; the AuthLoginResult may be Success, Failure, or
 * RequiresTwoFactor carrying a userId.
 */
package com.raldenor.shared.auth.usecase

import com.raldenor.shared.auth.gateway.AuthGateway
import com.raldenor.shared.domain.auth.AuthLoginResult
import javax.inject.Inject

class LoginUseCase @Inject constructor(
    private val authGateway: AuthGateway
) {
    suspend operator fun invoke(
        email: String,
        password: String
    ): AuthLoginResult = authGateway.login(email = email, password = password)
}
