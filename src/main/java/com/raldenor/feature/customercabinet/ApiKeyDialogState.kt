/*
 * State for an API key creation dialog; defaults describe a closed dialog requesting read scope.
 */
package com.raldenor.feature.customercabinet

data class ApiKeyDialogState(
    val isOpen: Boolean = false,
    val name: String = "",
    val scopes: List<String> = listOf("read"),
    val inProgress: Boolean = false,
    val createdKey: String? = null,
)
