/*
 * Sends a userId and a backup code to the auth gateway's verifyBackupCodeLogin and returns its
 * Result<Unit>, adding no checks of its own.
 */
package com.raldenor.shared.auth.usecase

import com.raldenor.core.common.result.Result
import com.raldenor.shared.auth.gateway.AuthGateway
import javax.inject.Inject

class VerifyBackupCodeLoginUseCase @Inject constructor(
    private val authGateway: AuthGateway
) {
    suspend operator fun invoke(
        userId: String,
        backupCode: String
    ): Result<Unit> = authGateway.verifyBackupCodeLogin(userId = userId, backupCode = backupCode)
}
