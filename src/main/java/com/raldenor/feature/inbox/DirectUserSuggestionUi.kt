/*
 * A user suggestion whose username and avatar may be null, while displayName never is.
 */
package com.raldenor.feature.inbox

data class DirectUserSuggestionUi(
    val id: String,
    val username: String?,
    val displayName: String,
    val avatarUrl: String?
)
