/*
 * Holds one user directory entry, with annotations mapping snake_case JSON keys such as
 * display_name and is_online to Kotlin properties.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * Username, messenger handle, avatar and relation may be null; id, display name, level and online
 * flag may not.
 */
data class DirectoryUserDto(
    val id: String,
    @SerializedName("display_name") val displayName: String,
    val username: String?,
    @SerializedName("messenger_handle") val messengerHandle: String?,
    @SerializedName("avatar_url") val avatarUrl: String?,
    val level: Int,
    @SerializedName("is_online") val isOnline: Boolean,
    val relation: String?,
)
