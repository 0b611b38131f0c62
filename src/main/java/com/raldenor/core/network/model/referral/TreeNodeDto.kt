/*
 * Holds one node of a referral tree parsed from JSON, with child nodes nested recursively in
 * children. Both earnings fields are read through StringOrDoubleAdapter. Every field has a
 * default, so a node with no identifiers still parses; isValid lets callers drop such nodes.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * childrenCount, hasChildren and hasMoreChildren are read as sent and are not derived from the
 * children list, so they can disagree with it.
 */
data class TreeNodeDto(
    val id: String = "",
    @SerializedName("user_id") val userId: String = "",
    val nickname: String = "",
    val level: Int = 0,
    @SerializedName("parent_id") val parentId: String? = null,
    val children: List<TreeNodeDto> = emptyList(),
    @SerializedName("direct_referrals") val directReferrals: Int = 0,
    @SerializedName("children_count") val childrenCount: Int = 0,
    @SerializedName("has_children") val hasChildren: Boolean = false,
    @SerializedName("total_team_size") val totalTeamSize: Int = 0,
    @SerializedName("total_earnings")
    @JsonAdapter(StringOrDoubleAdapter::class)
    val totalEarnings: Double = 0.0,
    @SerializedName("monthly_earnings")
    @JsonAdapter(StringOrDoubleAdapter::class)
    val monthlyEarnings: Double = 0.0,
    val status: String = "active",
    @SerializedName("joined_at") val joinedAt: String? = null,
    @SerializedName("last_active_at") val lastActiveAt: String? = null,
    @SerializedName("has_more_children") val hasMoreChildren: Boolean = false,
) {
    /** True if the node has a non-blank id or user_id. */
    val isValid: Boolean get() = id.isNotBlank() || userId.isNotBlank()
}
