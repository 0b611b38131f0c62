/*
 * Requests presence for several users, sent as a user_ids array.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class PresenceBatchRequest(
    @SerializedName("user_ids") val userIds: List<String>,
)
