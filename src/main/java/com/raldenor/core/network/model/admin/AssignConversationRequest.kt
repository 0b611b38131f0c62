/*
 * Gson request body naming the agent, sent under the agent_id JSON key.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AssignConversationRequest(
    @SerializedName("agent_id")
    val agentId: String
)
