/*
 * Immutable UI state for the agent cabinet: balances, the selected tab, access info, and a list
 * for each of servers, orders and reviews, each with its own loading flag and error, so sections
 * load or fail independently.
 */
package com.raldenor.feature.agentcabinet

import com.raldenor.domain.marketplace.model.Order
import com.raldenor.domain.marketplace.model.Review
import com.raldenor.domain.marketplace.model.ServerInstance
import java.math.BigDecimal

/**
 * Only isBalanceLoading defaults to true, so a fresh state shows balances loading while list
 * sections start empty and idle.
 */
data class AgentCabinetState(
    val availableBalanceUsd: BigDecimal = BigDecimal.ZERO,
    val pendingBalanceUsd: BigDecimal = BigDecimal.ZERO,
    val isBalanceLoading: Boolean = true,
    val activeTab: AgentCabinetTab = AgentCabinetTab.DASHBOARD,
    val error: String? = null,
    val accessInfo: AgentAccessInfo = AgentAccessInfo(),
    val pnodeBalance: Double = 0.0,
    val isDashboardLoading: Boolean = false,
    val isPurchasing: Boolean = false,
    val purchaseError: String? = null,
    val servers: List<ServerInstance> = emptyList(),
    val isServersLoading: Boolean = false,
    val serversError: String? = null,
    val orders: List<Order> = emptyList(),
    val isOrdersLoading: Boolean = false,
    val ordersError: String? = null,
    val reviews: List<Review> = emptyList(),
    val isReviewsLoading: Boolean = false,
    val reviewsError: String? = null,
    val actioningServerId: String? = null,
    val taskActionError: String? = null,
)
