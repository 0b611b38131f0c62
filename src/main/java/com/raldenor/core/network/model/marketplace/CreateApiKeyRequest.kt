/*
 * Body for creating an API key; scopes defaults to just "read".
 */
package com.raldenor.core.network.model.marketplace

data class CreateApiKeyRequest(
    val name: String,
    val scopes: List<String> = listOf("read"),
)
