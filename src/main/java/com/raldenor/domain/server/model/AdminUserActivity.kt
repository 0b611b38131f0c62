package com.raldenor.domain.server.model

/** Активность пользователя. */
data class AdminUserActivity(
    val type: String,
    val description: String,
    val createdAt: String
)
