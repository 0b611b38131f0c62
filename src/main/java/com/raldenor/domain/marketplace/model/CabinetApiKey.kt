/*
 * Lists an API key by prefix and scopes, with nullable lastUsedAt.
 */
package com.raldenor.domain.marketplace.model

data class CabinetApiKey(
    val id: String,
    val name: String,
    val keyPrefix: String,
    val scopes: List<String>,
    val lastUsedAt: String?,
    val createdAt: String
)
