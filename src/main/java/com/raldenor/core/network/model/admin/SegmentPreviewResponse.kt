/*
 * Preview of a segment: the total matched count in users_count plus a list of sample users as
 * AdminUserDto.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class SegmentPreviewResponse(
    @SerializedName("users_count")
    val usersCount: Long,
    @SerializedName("sample_users")
    val sampleUsers: List<AdminUserDto>,
)
