package com.raldenor.feature.auth.login

/**
 * Defaults give an empty idle form; null error fields mean no error.
 */
data class LoginState(
    val email: String = "",
    val password: String = "",
    val emailError: Int? = null,
    val passwordError: Int? = null,
    val generalError: String? = null,
    val isLoading: Boolean = false,
    val isOauthOnly: Boolean = false,
    val oauthProviders: List<String> = emptyList(),
    val isLoadingProviders: Boolean = false,
    val isGooglePlayServicesAvailable: Boolean = true,
    val isGoogleLoading: Boolean = false,
    val isYandexLoading: Boolean = false,
    val isGitHubLoading: Boolean = false,
    val appVersion: String = "",
    val isCheckingUpdate: Boolean = false,
)
