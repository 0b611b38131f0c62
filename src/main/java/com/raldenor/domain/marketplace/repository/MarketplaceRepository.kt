/*
 * Declares the marketplace data contract for plans, orders, servers, balance, reviews, API keys,
 * investments, provider and advertiser data; implementations are supplied elsewhere. Each call
 * except observeServerMetrics is a suspend function returning Result, so callers unwrap either a
 * value or a failure. Ids returned by one call, such as order or server ids, are the inputs of
 * later calls.
 */
package com.raldenor.domain.marketplace.repository

import com.raldenor.domain.marketplace.model.AdvertiserAnalytics
import com.raldenor.domain.marketplace.model.BalanceData
import com.raldenor.domain.marketplace.model.BillingInfo
import com.raldenor.domain.marketplace.model.BillingType
import com.raldenor.domain.marketplace.model.CabinetApiKey
import com.raldenor.domain.marketplace.model.CreatedApiKey
import com.raldenor.domain.marketplace.model.DeployResult
import com.raldenor.domain.marketplace.model.InvestorPoolStats
import com.raldenor.domain.marketplace.model.Order
import com.raldenor.domain.marketplace.model.Plan
import com.raldenor.domain.marketplace.model.ProviderEarnings
import com.raldenor.domain.marketplace.model.Review
import com.raldenor.domain.marketplace.model.ServerHealth
import com.raldenor.domain.marketplace.model.ServerInstance
import com.raldenor.domain.marketplace.model.ServerLogEntry
import com.raldenor.domain.marketplace.model.ServerMetrics
import com.raldenor.domain.marketplace.model.Transaction

import kotlinx.coroutines.flow.Flow

interface MarketplaceRepository {

    // Plans
    suspend fun getPlans(): Result<List<Plan>>
    suspend fun getPlanById(id: String): Result<Plan>
    suspend fun getAvailability(): Result<List<MarketplaceAvailability>>

    // Orders
    suspend fun createOrder(planId: String, billingType: BillingType): Result<Order>
    suspend fun getMyOrders(): Result<List<Order>>
    suspend fun getOrderDetails(orderId: String): Result<Order>
    suspend fun cancelOrder(orderId: String): Result<Unit>

    // VM
    suspend fun getServerDetails(serverId: String): Result<ServerInstance>
    /**
     * limit is 100 when omitted, and Kotlin forbids overrides from redeclaring that default, so
     * every implementation gets 100 from callers who leave it out.
     */
    suspend fun getServerLogs(serverId: String, limit: Int = 100): Result<List<ServerLogEntry>>
    suspend fun getServerHealth(serverId: String): Result<ServerHealth>
    /**
     * Not suspend and not wrapped in Result: callers receive samples by collecting the Flow in a
     * coroutine, and errors surface through the flow itself.
     */
    fun observeServerMetrics(serverId: String): Flow<ServerMetrics>
    /**
     * Restart, stop and start each return a ServerInstance, so callers can refresh server state
     * from the result.
     */
    suspend fun restartServer(serverId: String): Result<ServerInstance>

    // Server Lifecycle
    suspend fun stopServer(serverId: String): Result<ServerInstance>
    suspend fun startServer(serverId: String): Result<ServerInstance>
    /**
     * Only serverId and code are required; the other five settings default to null, so callers
     * pass just the ones they need.
     */
    suspend fun deployCode(serverId: String, code: String, mode: String? = null, language: String? = null, packages: List<String>? = null, entrypoint: String? = null, vmPort: Int? = null): Result<DeployResult>

    // Server List
    suspend fun getMyServers(): Result<List<ServerInstance>>

    // Balance
    suspend fun getUnifiedBalance(): Result<BalanceData>
    /**
     * amount is a String, not a number, so parsing and formatting are left to the caller and the
     * implementation.
     */
    suspend fun topUpBalance(amount: String, paymentMethod: String): Result<Transaction>
    /**
     * Returns BillingInfo, a different type from the BalanceData of getUnifiedBalance.
     */
    suspend fun getBalance(): Result<BillingInfo>
    /**
     * Paged: with limit 20 and offset 40, the call requests the third page of twenty.
     */
    suspend fun getTransactions(limit: Int, offset: Int): Result<List<Transaction>>

    // Operations
    suspend fun upgradeOrder(orderId: String, newPlanId: String): Result<Order>
    suspend fun renewOrder(orderId: String): Result<Order>

    // Reviews
    suspend fun createReview(orderId: String, rating: Int, comment: String, isAnonymous: Boolean): Result<Review>
    suspend fun getMyReviews(): Result<List<Review>>

    // API Keys
    suspend fun getApiKeys(): Result<List<CabinetApiKey>>
    suspend fun deleteApiKey(keyId: String): Result<Unit>
    /**
     * Returns CreatedApiKey, a different type from the CabinetApiKey items listed by getApiKeys.
     */
    suspend fun createApiKey(name: String, scopes: List<String>): Result<CreatedApiKey>

    // Investments
    suspend fun getInvestorPoolStats(): Result<InvestorPoolStats>
    /**
     * All seven arguments are required, and the USD amount is passed as a String.
     */
    suspend fun recordInvestorInvestment(amountUsd: String, txHash: String, paymentMethod: String, walletAddress: String, tokenContract: String, receiverWallet: String, chainId: Int): Result<Transaction>

    // Provider
    suspend fun getProviderStats(): Result<ProviderStats>
    suspend fun getProviderEarnings(): Result<ProviderEarnings>
    /**
     * Assignment, like ProviderStats and MarketplaceAvailability, is declared in this package
     * rather than the model package.
     */
    suspend fun getProviderAssignments(): Result<List<Assignment>>

    // Advertiser
    suspend fun getAdvertiserAnalytics(): Result<AdvertiserAnalytics>
}
