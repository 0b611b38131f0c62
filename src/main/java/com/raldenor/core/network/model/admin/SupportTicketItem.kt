/*
 * Gson model of one support ticket; agentId and agentEmail are nullable, so a ticket can have no
 * agent, and status, priority and timestamps stay unparsed strings.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class SupportTicketItem(
    val id: Long,
    @SerializedName("user_id")      val userId: Long,
    @SerializedName("user_email")   val userEmail: String,
    val subject: String,
    val message: String,
    val status: String,
    val priority: String,
    @SerializedName("agent_id")     val agentId: Long?,
    @SerializedName("agent_email")  val agentEmail: String?,
    @SerializedName("created_at")   val createdAt: String,
    @SerializedName("updated_at")   val updatedAt: String,
)
