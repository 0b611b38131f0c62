/*
 * Like CabinetApiKey, but carries fullKey and has no lastUsedAt field.
 */
package com.raldenor.domain.marketplace.model

data class CreatedApiKey(
    val id: String,
    val name: String,
    val keyPrefix: String,
    val scopes: List<String>,
    val createdAt: String,
    val fullKey: String
)
