/*
 * Immutable record of one asset transfer between two users.
 */
package com.raldenor.domain.server.model

/**
 * Amount and fee are Doubles, and createdAt is kept as a String.
 */
data class AdminTransfer(
    val id: String,
    val fromUserId: String,
    val fromUserEmail: String,
    val toUserId: String,
    val toUserEmail: String,
    val asset: String,
    val amount: Double,
    val fee: Double,
    val status: String,
    val createdAt: String,
    val canReverse: Boolean
)
