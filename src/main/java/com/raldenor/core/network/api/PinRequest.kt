/*
 * Request body carrying a single flag under the JSON key pinned.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class PinRequest(
    @SerializedName("pinned") val pinned: Boolean,
)
