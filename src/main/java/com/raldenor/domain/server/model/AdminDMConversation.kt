package com.raldenor.domain.server.model

/**
 * The conversation an admin DM opens; only its id is needed to load and send messages.
 */
data class AdminDMConversation(
    val id: String,
)
