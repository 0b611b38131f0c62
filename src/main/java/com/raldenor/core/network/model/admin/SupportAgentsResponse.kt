/*
 * Wrapper object whose agents array holds one SupportAgentStatus per agent.
 */
package com.raldenor.core.network.model.admin

data class SupportAgentsResponse(
    val agents: List<SupportAgentStatus>,
)
