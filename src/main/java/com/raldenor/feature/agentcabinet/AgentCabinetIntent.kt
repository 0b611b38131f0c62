/*
 * Lists the actions the Agent Cabinet screen can send: loading each data section, switching or
 * retrying tabs, starting, stopping or restarting a server by id, buying a plan, and dismissing
 * task or purchase errors.
 */
package com.raldenor.feature.agentcabinet

/**
 * User intents for the Agent Cabinet screen.
 */
sealed interface AgentCabinetIntent {
    data object LoadDashboard : AgentCabinetIntent
    data object LoadServers : AgentCabinetIntent
    data object LoadOrders : AgentCabinetIntent
    data object LoadReviews : AgentCabinetIntent
    data class SwitchTab(val tab: AgentCabinetTab) : AgentCabinetIntent
    /**
     * Carries no tab, so which tab gets retried must be known by whatever handles it.
     */
    data object RetryCurrentTab : AgentCabinetIntent
    data class StartServer(val serverId: String) : AgentCabinetIntent
    data class StopServer(val serverId: String) : AgentCabinetIntent
    data class RestartServer(val serverId: String) : AgentCabinetIntent
    data object DismissTaskError : AgentCabinetIntent
    data class PurchaseAccess(val planId: String) : AgentCabinetIntent
    data object DismissPurchaseError : AgentCabinetIntent
}
