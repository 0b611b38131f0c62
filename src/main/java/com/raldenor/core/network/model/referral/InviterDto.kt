package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

/**
 * 邀请人信息；所有字段均可缺省。
 */
data class InviterDto(
    @SerializedName("username") val username: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
) {
    // True when at least one field has non-blank content to show.
    fun hasAnyDisplay(): Boolean =
        !username.isNullOrBlank() ||
            !displayName.isNullOrBlank() ||
            !avatarUrl.isNullOrBlank()
}
