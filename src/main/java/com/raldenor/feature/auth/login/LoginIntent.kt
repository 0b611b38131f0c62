/*
 * Lists the actions the login screen can send: field edits, button taps and the token or codes
 * returned by Google, GitHub and Yandex sign-in.
 */
package com.raldenor.feature.auth.login

import android.content.Context

sealed class LoginIntent {
    data class EmailChanged(val email: String) : LoginIntent()
    data class PasswordChanged(val password: String) : LoginIntent()
    /**
     * Objects without a payload are singletons, so every tap produces an equal intent.
     */
    data object LoginClicked : LoginIntent()
    data object NavigateToRegister : LoginIntent()
    data class GoogleSignIn(val activityContext: Context) : LoginIntent()
    data class GoogleIdTokenReceived(val idToken: String) : LoginIntent()
    data object GitHubSignInClicked : LoginIntent()
    data object YandexSignInClicked : LoginIntent()
    data class GitHubCodeReceived(val code: String) : LoginIntent()
    data class YandexCodeReceived(val code: String) : LoginIntent()
    data object CheckUpdateClicked : LoginIntent()
}
