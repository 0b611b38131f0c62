/*
 * Wraps the admin promo list; a missing items key yields an empty list.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminPromoListResponse(
    @SerializedName("items") val items: List<AdminPromoItemDto> = emptyList()
)
