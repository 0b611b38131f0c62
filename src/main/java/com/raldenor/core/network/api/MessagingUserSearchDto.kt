/*
 * Carries one user-search result, with Gson mapping avatar_url and display_name to camelCase
 * properties.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class MessagingUserSearchDto(
    val id: String,
    val username: String?,
    @SerializedName("avatar_url") val avatarUrl: String?,
    @SerializedName("display_name") val displayName: String,
    val level: Int? = null
)
