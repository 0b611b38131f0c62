/*
 * Gson binds a referral tree: an optional root node, the node count, two depth values and a list
 * of child TreeNodeDto entries.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

data class ReferralTreeResponse(
    @SerializedName("root_node") val rootNode: TreeNodeDto? = null,
    @SerializedName("total_nodes") val totalNodes: Int = 0,
    @SerializedName("max_depth") val maxDepth: Int = 0,
    @SerializedName("max_depth_loaded") val maxDepthLoaded: Int = 0,
    @SerializedName("children") val children: List<TreeNodeDto> = emptyList()
)
