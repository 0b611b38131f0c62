/*
 * Lists the three sign-in providers, each with a lowercase string value.
 */
package com.raldenor.data.repository.auth

enum class OAuthProvider(val value: String) {
    GOOGLE("google"),
    YANDEX("yandex"),
    GITHUB("github")
}
