/*
 * Request body holding a single emoji string for adding a reaction.
 */
package com.raldenor.core.network.api

data class AddReactionRequest(
    val emoji: String
)
