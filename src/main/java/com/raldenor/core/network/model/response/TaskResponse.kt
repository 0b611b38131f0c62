/*
 * Holds one task record from a server response; assigned_at and completed_at may be null.
 */
package com.raldenor.core.network.model.response

data class TaskResponse(
    val id: String,
    val type: String,
    val payload: Map<String, Any>,
    val status: String,
    val priority: Int,
    val cost_credits: Int,
    val created_at: String,
    val assigned_at: String?,
    val completed_at: String?
)
