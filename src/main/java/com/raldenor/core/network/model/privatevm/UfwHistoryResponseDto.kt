/*
 * Wraps a list of UfwChangeDto entries and an optional limit, with items defaulting to empty.
 */
package com.raldenor.core.network.model.privatevm

import com.google.gson.annotations.SerializedName

data class UfwHistoryResponseDto(
    @SerializedName("items") val items: List<UfwChangeDto> = emptyList(),
    @SerializedName("limit") val limit: Int? = null
)
