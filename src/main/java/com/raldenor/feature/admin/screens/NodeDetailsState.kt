/*
 * Node details state that starts loading, with no node, no error and no action loading.
 */
package com.raldenor.feature.admin.screens

import com.raldenor.domain.server.model.AdminNode

data class NodeDetailsState(
    val isLoading: Boolean = true,
    val isActionLoading: Boolean = false,
    val node: AdminNode? = null,
    val error: String? = null
)
