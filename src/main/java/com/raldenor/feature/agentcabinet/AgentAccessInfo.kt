/*
 * Defaults describe an inactive state with zero sessions, no expiry and no plans, so
 * AgentAccessInfo() builds empty.
 */
package com.raldenor.feature.agentcabinet

data class AgentAccessInfo(
    val status: String = "inactive",
    val expiresAt: String? = null,
    val sessionsUsed: Int = 0,
    val sessionsLimit: Int = 0,
    val pnodeRate: Double = 0.0,
    val availablePlans: List<AgentAccessPlan> = emptyList(),
)
