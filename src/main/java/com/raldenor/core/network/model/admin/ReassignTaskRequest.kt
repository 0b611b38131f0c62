/*
 * JSON body for reassigning a task, with an optional target node and an optional reason.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class ReassignTaskRequest(
    @SerializedName("target_node_id")
    val targetNodeId: String? = null,
    val reason: String? = null
)
