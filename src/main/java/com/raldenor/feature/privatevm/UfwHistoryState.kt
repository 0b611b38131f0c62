/*
 * Screen state for the UFW history list; starts as loading, with no items and no error.
 */
package com.raldenor.feature.privatevm

import com.raldenor.domain.server.model.UfwChange

data class UfwHistoryState(
    val isLoading: Boolean = true,
    val items: List<UfwChange> = emptyList(),
    val error: String? = null,
)
