/*
 * Request body carrying replacement message text under the text_content key.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class EditMessageRequest(
    @SerializedName("text_content") val textContent: String,
)
