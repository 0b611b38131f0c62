package com.raldenor.shared.auth.install

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.shared.network.auth.AuthNetworkClient
import com.raldenor.shared.storage.TokenStore
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Exchanges a one-time install token for a login session.
 *
 * Responsibilities:
 * - Skip entirely when the user is already authenticated (do NOT consume the token).
 * - Send the install token to the backend and handle success / 2FA / failure.
 * - Persist the received token pair via [TokenStore].
 * - Return an [Outcome] so the caller can navigate accordingly.
 */
@Singleton
class InstallTokenExchangeService @Inject constructor(
    private val networkClient: AuthNetworkClient,
    private val tokenStore: TokenStore,
) {

    sealed class Outcome {
        object LoggedIn : Outcome()
        data class Requires2FA(val userId: String) : Outcome()
        data class Failed(val error: AppError) : Outcome()
        object AlreadyAuthenticated : Outcome()
    }

    /**
     * Exchange [token] for a login session.
     *
     * @param token The one-time install token.
     * @return [Outcome] describing what happened.
     */
    suspend fun exchange(token: String): Outcome {
        // Guard: do not consume the token if the user is already logged in.
        if (tokenStore.isAuthenticated()) {
            return Outcome.AlreadyAuthenticated
        }

        // Tokens outside 12..64 characters are rejected before any network call, so a 10-character
        // token never reaches the backend.
        if (token.length !in 12..64) {
            return Outcome.Failed(AppError(message = "install_token: invalid length"))
        }

        return when (val result = networkClient.exchangeInstallToken(token)) {
            is Result.Error -> Outcome.Failed(result.error)
            is Result.Success -> {
                val response = result.data

                val tokenPair = response.tokenPair
                val userId = response.userId

                when {
                    // Success without a token pair leaves nothing to persist, so it falls through
                    // to the malformed branch.
                    response.isSuccess && tokenPair != null -> {
                        // Persist the received tokens.
                        try {
                            tokenStore.saveTokens(
                                tokenPair.accessToken,
                                tokenPair.refreshToken,
                            )
                            Outcome.LoggedIn
                        } catch (e: Exception) {
                            Outcome.Failed(AppError(message = "session_save_failed", cause = e))
                        }
                    }

                    // The follow-up verification needs a non-blank userId; a 2FA response without
                    // one counts as malformed.
                    response.requires2FA && !userId.isNullOrBlank() ->
                        Outcome.Requires2FA(userId)

                    else -> Outcome.Failed(AppError(message = "install_token: malformed response"))
                }
            }
            is Result.Loading -> Outcome.Failed(AppError(message = "Unexpected loading state"))
        }
    }
}
