/*
 * Closed set of provider credentials, one subtype per OAuth provider, each carrying a single
 * string.
 */
package com.raldenor.data.repository.auth

/**
 * Унифицированный результат OAuth-авторизации.
 */
sealed class OAuthResult {
    data class GoogleIdToken(val idToken: String) : OAuthResult()
    data class YandexToken(val token: String) : OAuthResult()
    data class GitHubCode(val code: String) : OAuthResult()
}
