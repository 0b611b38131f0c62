/*
 * Immutable value tying a userId to an optional displayName, an online flag and two conversation
 * counts.
 */
package com.raldenor.domain.server.model

data class MessagingAgent(
    val id: String,
    val userId: String,
    val displayName: String?,
    val isOnline: Boolean,
    val maxConcurrent: Int,
    val activeConversations: Int
)
