/*
 * Supported OAuth providers, each mapped to a lowercase wireValue string.
 */
package com.raldenor.shared.network.auth

enum class OAuthProviderType(val wireValue: String) {
    GOOGLE("google"),
    YANDEX("yandex"),
    GITHUB("github"),
}
