/*
 * Passes a userId and code to the auth gateway's verifyTwoFactorLogin and returns its Result<Unit>
 * unchanged; neither string is checked here.
 */
package com.raldenor.shared.auth.usecase

import com.raldenor.core.common.result.Result
import com.raldenor.shared.auth.gateway.AuthGateway
import javax.inject.Inject

class VerifyTwoFactorLoginUseCase @Inject constructor(
    private val authGateway: AuthGateway
) {
    suspend operator fun invoke(
        userId: String,
        code: String
    ): Result<Unit> = authGateway.verifyTwoFactorLogin(userId = userId, code = code)
}
