/*
 * Wraps the blocked partner list; a missing items key yields an empty list.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class BlockedPartnersResponse(
    @SerializedName("items") val items: List<BlockedPartnerItem> = emptyList(),
)
