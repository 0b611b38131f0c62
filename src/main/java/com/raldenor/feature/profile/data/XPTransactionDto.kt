package com.raldenor.feature.profile.data

/**
 * XP transaction.
 */
data class XPTransactionDto(
    val id: String,
    val user_id: String,
    val amount: Int,
    val source: String,
    val source_id: String?,
    val description: String?,
    val created_at: String,
)
