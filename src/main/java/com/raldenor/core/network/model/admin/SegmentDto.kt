/*
 * Gson model of one user segment from the admin API. SerializedName binds its snake_case keys, and
 * description and lastCalculatedAt may be null. All timestamps stay unparsed Strings.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class SegmentDto(
    val id: String,
    val name: String,
    val description: String?,
    @SerializedName("segment_type")
    val segmentType: String,
    val rules: List<SegmentRuleDto>,
    @SerializedName("users_count")
    val usersCount: Long,
    @SerializedName("is_dynamic")
    val isDynamic: Boolean,
    @SerializedName("last_calculated_at")
    val lastCalculatedAt: String?,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
)
