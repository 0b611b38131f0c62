/*
 * Gson request body carrying a required group name and an optional avatar URL under snake_case
 * JSON keys.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class UpdateGroupInfoRequest(
    @SerializedName("group_name") val groupName: String,
    @SerializedName("group_avatar_url") val groupAvatarUrl: String? = null,
)
