/*
 * Holds one avatar URL string returned for a profile avatar.
 */
package com.raldenor.feature.profile.data

data class AvatarResponse(
    val avatar_url: String,
)
