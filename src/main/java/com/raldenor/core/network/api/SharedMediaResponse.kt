/*
 * Reply listing shared-media messages along with a count reported by the server.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class SharedMediaResponse(
    @SerializedName("messages") val messages: List<MessagingMessageDto>,
    @SerializedName("count") val count: Int,
)
