/*
 * Plan with a session count and two Double prices, priceUsdt and pricePnode.
 */
package com.raldenor.feature.agentcabinet

data class AgentAccessPlan(
    val id: String,
    val name: String,
    val sessions: Int,
    val priceUsdt: Double,
    val pricePnode: Double,
)
