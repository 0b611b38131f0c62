/*
 * Request body with a single emoji string, keyed by its property name.
 */
package com.raldenor.core.network.model.admin

data class AdminAddReactionRequest(
    val emoji: String,
)
