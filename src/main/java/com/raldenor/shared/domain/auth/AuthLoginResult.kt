/*
 * Login outcome: Success, RequiresTwoFactor with a userId, or Failure holding an AuthError.
 */
package com.raldenor.shared.domain.auth

sealed class AuthLoginResult {
    data object Success : AuthLoginResult()
    data class RequiresTwoFactor(val userId: String) : AuthLoginResult()
    data class Failure(val error: AuthError) : AuthLoginResult()
}
