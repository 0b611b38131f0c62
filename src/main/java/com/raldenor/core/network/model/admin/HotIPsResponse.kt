/*
 * Wraps the HotIPItem list found under the JSON key items.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class HotIPsResponse(
    @SerializedName("items") val items: List<HotIPItem> = emptyList()
)
