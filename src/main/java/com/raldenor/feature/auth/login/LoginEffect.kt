package com.raldenor.feature.auth.login

import android.content.Intent

sealed class LoginEffect {
    data object LoginSuccess : LoginEffect()
    data object NavigateToRegister : LoginEffect()
    data class Navigate2FA(val userId: String) : LoginEffect()
    data class ShowError(val message: String) : LoginEffect()
    data class OpenYandexAuth(val intent: Intent) : LoginEffect()
    data class OpenGitHubAuth(val intent: Intent) : LoginEffect()
    data class UpdateAvailable(val version: String, val downloadUrl: String) : LoginEffect()
    data object NoUpdateAvailable : LoginEffect()
}
