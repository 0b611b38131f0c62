package com.raldenor.data.marketplace

import com.google.gson.JsonParser
import com.raldenor.core.network.api.CabinetApi
import com.raldenor.core.network.api.MarketplaceApi
import com.raldenor.core.network.api.ProviderApi
import com.raldenor.core.network.model.marketplace.AdvertiserAnalyticsResponse
import com.raldenor.core.network.model.marketplace.AdvertiserCampaignMetricResponse
import com.raldenor.core.network.model.marketplace.AdvertiserOverviewMetricsResponse
import com.raldenor.core.network.model.marketplace.AdvertiserOverviewPeriodResponse
import com.raldenor.core.network.model.marketplace.AdvertiserTrendPointResponse
import com.raldenor.core.network.model.marketplace.BillingInfoResponse
import com.raldenor.core.network.model.marketplace.CreateApiKeyRequest
import com.raldenor.core.network.model.marketplace.CreateOrderRequest
import com.raldenor.core.network.model.marketplace.CreateReviewRequest
import com.raldenor.core.network.model.marketplace.DeployCodeRequest
import com.raldenor.core.network.model.marketplace.InvestorPoolStatsResponse
import com.raldenor.core.network.model.marketplace.OrderDetailsResponse
import com.raldenor.core.network.model.marketplace.OrderResponse
import com.raldenor.core.network.model.marketplace.PlanResponse
import com.raldenor.core.network.model.marketplace.ProviderEarningsResponse
import com.raldenor.core.network.model.marketplace.RecordInvestorInvestmentRequest
import com.raldenor.core.network.model.marketplace.ReviewResponse
import com.raldenor.core.network.model.marketplace.ServerHealthResponse
import com.raldenor.core.network.model.marketplace.ServerInstanceResponse
import com.raldenor.core.network.model.marketplace.ServerLogEntryResponse
import com.raldenor.core.network.model.marketplace.ServerMetricsResponse
import com.raldenor.core.network.model.marketplace.TopUpRequest
import com.raldenor.core.network.model.marketplace.TransactionResponse
import com.raldenor.core.network.model.marketplace.UpgradeOrderRequest
import com.raldenor.domain.marketplace.model.AdvertiserAnalytics
import com.raldenor.domain.marketplace.model.AdvertiserCampaignMetrics
import com.raldenor.domain.marketplace.model.AdvertiserOverviewMetrics
import com.raldenor.domain.marketplace.model.AdvertiserOverviewPeriod
import com.raldenor.domain.marketplace.model.AdvertiserTrendPoint
import com.raldenor.domain.marketplace.model.BalanceData
import com.raldenor.domain.marketplace.model.BillingInfo
import com.raldenor.domain.marketplace.model.BillingType
import com.raldenor.domain.marketplace.model.CabinetApiKey
import com.raldenor.domain.marketplace.model.CreatedApiKey
import com.raldenor.domain.marketplace.model.DeployResult
import com.raldenor.domain.marketplace.model.InvestorPoolStats
import com.raldenor.domain.marketplace.model.Order
import com.raldenor.domain.marketplace.model.OrderStatus
import com.raldenor.domain.marketplace.model.Plan
import com.raldenor.domain.marketplace.model.ProviderEarnings
import com.raldenor.domain.marketplace.model.Review
import com.raldenor.domain.marketplace.model.ServerConfig
import com.raldenor.domain.marketplace.model.ServerHealth
import com.raldenor.domain.marketplace.model.ServerInstance
import com.raldenor.domain.marketplace.model.ServerLogEntry
import com.raldenor.domain.marketplace.model.ServerMetrics
import com.raldenor.domain.marketplace.model.ServerStatus
import com.raldenor.domain.marketplace.model.Transaction
import com.raldenor.domain.marketplace.model.TransactionStatus
import com.raldenor.domain.marketplace.model.TransactionType
import com.raldenor.domain.marketplace.repository.Assignment
import com.raldenor.domain.marketplace.repository.MarketplaceAvailability
import com.raldenor.domain.marketplace.repository.MarketplaceRepository
import com.raldenor.domain.marketplace.repository.ProviderStats
import java.math.BigDecimal
import java.time.Instant
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import retrofit2.Response
import timber.log.Timber

/**
 * Holds only the three injected API instances and no mutable fields, so one shared instance can
 * serve concurrent callers. Each call is independent and no call order is required between
 * methods, except inside getUnifiedBalance.
 */
@Singleton
class MarketplaceRepositoryImpl @Inject constructor(
    private val marketplaceApi: MarketplaceApi,
    private val cabinetApi: CabinetApi,
    private val providerApi: ProviderApi
) : MarketplaceRepository {

    // ========== Plans ==========

    override suspend fun getPlans(): Result<List<Plan>> {
        return try {
            val response = marketplaceApi.getPlans()
            if (response.isSuccessful) {
                val plans = response.body()?.map { it.toDomain() } ?: emptyList()
                Result.success(plans)
            } else {
                // response.message() is the HTTP reason phrase only; the error body is not read
                // here, so any server-supplied detail is dropped.
                Result.failure(Exception("Failed to get plans: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getPlanById(id: String): Result<Plan> {
        return try {
            val response = marketplaceApi.getPlanById(id)
            if (response.isSuccessful) {
                val plan = response.body()?.toDomain()
                // A 2xx whose body is null is reported as "Plan not found", so callers cannot tell
                // an empty success from a real miss by the message alone.
                if (plan != null) {
                    Result.success(plan)
                } else {
                    Result.failure(Exception("Plan not found"))
                }
            } else {
                Result.failure(Exception("Failed to get plan: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getAvailability(): Result<List<MarketplaceAvailability>> {
        return try {
            val response = marketplaceApi.getAvailability()
            if (response.isSuccessful) {
                // Availability DTOs are copied field by field into the repository-level model with
                // no conversion. A null body gives an empty list.
                val availability = response.body()?.map { dto ->
                    MarketplaceAvailability(
                        planId = dto.planId,
                        planName = dto.planName,
                        availableCount = dto.availableCount
                    )
                } ?: emptyList()
                Result.success(availability)
            } else {
                Result.failure(Exception("Failed to get availability: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ========== Orders ==========

    override suspend fun createOrder(planId: String, billingType: BillingType): Result<Order> {
        return try {
            val response = marketplaceApi.createOrder(
                CreateOrderRequest(
                    planId = planId,
                    billingType = billingType.value
                )
            )
            if (response.isSuccessful) {
                // Any unparseable timestamp in the returned order makes Instant.parse throw, and
                // the outer catch turns that into a failure even though the order may have been
                // created on the server.
                val order = response.body()?.toDomain()
                if (order != null) {
                    Result.success(order)
                } else {
                    Result.failure(Exception("Failed to create order"))
                }
            } else {
                Result.failure(Exception("Failed to create order: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getMyOrders(): Result<List<Order>> {
        return try {
            val response = marketplaceApi.getMyOrders()
            if (response.isSuccessful) {
                val orders = response.body()?.map { it.toDomain() } ?: emptyList()
                Result.success(orders)
            } else {
                Result.failure(Exception("Failed to get orders: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getOrderDetails(orderId: String): Result<Order> {
        return try {
            val response = marketplaceApi.getOrderDetails(orderId)
            if (response.isSuccessful) {
                val order = response.body()?.toOrder()
                if (order != null) {
                    Result.success(order)
                } else {
                    Result.failure(Exception("Order not found"))
                }
            } else {
                Result.failure(Exception("Failed to get order: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun cancelOrder(orderId: String): Result<Unit> {
        return try {
            val response = marketplaceApi.cancelOrder(orderId)
            // Only the status code matters here; any response body is ignored, and every 2xx
            // counts as a successful cancel.
            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                Result.failure(Exception("Failed to cancel order: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun upgradeOrder(orderId: String, newPlanId: String): Result<Order> {
        return try {
            // The order id goes in the call's first argument and the target plan goes in the
            // request body.
            val response = marketplaceApi.upgradeOrder(
                orderId,
                UpgradeOrderRequest(newPlanId = newPlanId)
            )
            if (response.isSuccessful) {
                val order = response.body()?.toDomain()
                if (order != null) {
                    Result.success(order)
                } else {
                    Result.failure(Exception("Failed to upgrade order"))
                }
            } else {
                Result.failure(Exception("Failed to upgrade order: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun renewOrder(orderId: String): Result<Order> {
        return try {
            val response = marketplaceApi.renewOrder(orderId)
            if (response.isSuccessful) {
                // Renewal returns the updated order. A 2xx with a null body is treated as a
                // failure, not as a success without data.
                val order = response.body()?.toDomain()
                if (order != null) {
                    Result.success(order)
                } else {
                    Result.failure(Exception("Failed to renew order"))
                }
            } else {
                Result.failure(Exception("Failed to renew order: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ========== Servers ==========

    override suspend fun getMyServers(): Result<List<ServerInstance>> {
        return try {
            // Server operations go through cabinetApi, while plan and order calls use
            // marketplaceApi.
            val response = cabinetApi.getMyServers()
            if (response.isSuccessful) {
                val servers = response.body()?.map { it.toDomain() } ?: emptyList()
                Result.success(servers)
            } else {
                Result.failure(Exception("Failed to get servers: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getServerDetails(serverId: String): Result<ServerInstance> {
        return try {
            val response = cabinetApi.getServerDetails(serverId)
            if (response.isSuccessful) {
                val server = response.body()?.toDomain()
                if (server != null) {
                    Result.success(server)
                } else {
                    Result.failure(Exception("Server not found"))
                }
            } else {
                Result.failure(Exception("Failed to get server: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun startServer(serverId: String): Result<ServerInstance> {
        return try {
            // Start, stop and restart each return the server state carried in the response, so the
            // caller can update its view without another getServerDetails call.
            val response = cabinetApi.startServer(serverId)
            if (response.isSuccessful) {
                val server = response.body()?.toDomain()
                if (server != null) {
                    Result.success(server)
                } else {
                    Result.failure(Exception("Failed to start server"))
                }
            } else {
                Result.failure(Exception("Failed to start server: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun stopServer(serverId: String): Result<ServerInstance> {
        return try {
            val response = cabinetApi.stopServer(serverId)
            if (response.isSuccessful) {
                val server = response.body()?.toDomain()
                if (server != null) {
                    Result.success(server)
                } else {
                    Result.failure(Exception("Failed to stop server"))
                }
            } else {
                Result.failure(Exception("Failed to stop server: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun restartServer(serverId: String): Result<ServerInstance> {
        return try {
            val response = cabinetApi.restartServer(serverId)
            if (response.isSuccessful) {
                val server = response.body()?.toDomain()
                if (server != null) {
                    Result.success(server)
                } else {
                    Result.failure(Exception("Failed to restart server"))
                }
            } else {
                Result.failure(Exception("Failed to restart server: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getServerHealth(serverId: String): Result<ServerHealth> {
        return try {
            val response = cabinetApi.getServerHealth(serverId)
            if (response.isSuccessful) {
                // Health fields are copied unchanged, including timestamp, which is not parsed
                // into an Instant here.
                val health = response.body()?.toDomain()
                if (health != null) {
                    Result.success(health)
                } else {
                    Result.failure(Exception("Empty health response"))
                }
            } else {
                Result.failure(Exception("Failed to get health: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getServerLogs(serverId: String, limit: Int): Result<List<ServerLogEntry>> {
        return try {
            // limit is passed through unchanged; this method puts no bounds on it.
            val response = cabinetApi.getServerLogs(serverId, limit)
            if (response.isSuccessful) {
                // Entries are nested under a logs field. Both a null body and a null logs list
                // give an empty list.
                val logs = response.body()?.logs?.map { it.toDomain() } ?: emptyList()
                Result.success(logs)
            } else {
                Result.failure(Exception("Failed to get logs: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * All optional deployment settings are nullable and passed through as given; this method
     * applies no defaults.
     */
    override suspend fun deployCode(
        serverId: String,
        code: String,
        mode: String?,
        language: String?,
        packages: List<String>?,
        entrypoint: String?,
        vmPort: Int?
    ): Result<DeployResult> {
        return try {
            val response = cabinetApi.deployCode(
                serverId,
                DeployCodeRequest(code, mode, language, packages, entrypoint, vmPort)
            )
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    Result.success(
                        DeployResult(
                            serverId = body.serverId,
                            status = body.status,
                            mode = body.mode,
                            tunnelUrl = body.tunnelUrl,
                            codeLength = body.codeLength
                        )
                    )
                } else {
                    Result.failure(Exception("Failed to deploy"))
                }
            } else {
                // Unlike the other methods, deploy failures include the parsed error body. For
                // example, a 400 with message "Bad Request" and body {"error":"bad entrypoint"}
                // gives "Deploy failed: Bad Request | bad entrypoint".
                val reason = buildHttpErrorReason(response)
                Result.failure(Exception("Deploy failed: $reason"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * A cold flow: each collector starts its own polling loop, and the loop stops when the
     * collector's coroutine is cancelled.
     */
    override fun observeServerMetrics(serverId: String): Flow<ServerMetrics> = flow {
        // The first request goes out at once, before any delay.
        while (currentCoroutineContext().isActive) {
            // Reset on every pass, so a failed poll never re-emits the previous sample.
            var metrics: ServerMetrics? = null
            try {
                val response = cabinetApi.getServerMetrics(serverId)
                // Non-2xx responses are skipped silently; only thrown exceptions are logged.
                if (response.isSuccessful) {
                    metrics = response.body()?.toDomain()
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the loop ends instead of being logged as a polling
                // error.
                throw e
            } catch (e: Exception) {
                // Errors are logged and swallowed so that one failed poll does not end the stream;
                // the loop simply waits and tries again.
                Timber.w(e, "Metrics polling error for server $serverId")
            }
            // emit is kept outside the try so that exceptions thrown by the downstream collector
            // are not caught and logged as polling errors. They propagate to the collector
            // instead, as the Flow contract requires.
            metrics?.let { emit(it) }
            // Fixed 10-second interval between the end of one poll and the start of the next.
            // delay is cancellable, so cancellation during the wait ends the flow at once.
            delay(10_000L)
        }
    }

    // ========== Billing ==========

    override suspend fun getBalance(): Result<BillingInfo> {
        return try {
            val response = cabinetApi.getBillingInfo()
            if (response.isSuccessful) {
                val info = response.body()?.toDomain()
                if (info != null) {
                    Result.success(info)
                } else {
                    Result.failure(Exception("Failed to get balance"))
                }
            } else {
                Result.failure(Exception("Failed to get balance: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getUnifiedBalance(): Result<BalanceData> {
        // The return inside getOrElse is a non-local return from this function, because getOrElse
        // is inline. A billing failure is passed straight to the caller, and the earnings call is
        // then never made.
        val billingInfo = getBalance().getOrElse { return Result.failure(it) }
        // Earnings are optional: any failure, including for users with no provider data, is
        // reduced to null here rather than failing the combined result.
        val providerEarnings = getProviderEarnings().getOrNull()
        return Result.success(
            BalanceData(
                customerBalance = billingInfo.balance,
                pendingEarnings = providerEarnings?.pendingEarnings ?: java.math.BigDecimal.ZERO
            )
        )
    }

    override suspend fun getTransactions(limit: Int, offset: Int): Result<List<Transaction>> {
        return try {
            // Paging values are passed through unchanged. Transactions are nested under a
            // transactions field, and a null at either level gives an empty list.
            val response = cabinetApi.getTransactions(limit, offset)
            if (response.isSuccessful) {
                val transactions = response.body()?.transactions?.map { it.toDomain() } ?: emptyList()
                Result.success(transactions)
            } else {
                Result.failure(Exception("Failed to get transactions: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getAdvertiserAnalytics(): Result<AdvertiserAnalytics> {
        return try {
            val response = cabinetApi.getAdvertiserAnalytics()
            if (response.isSuccessful) {
                // Analytics timestamps go through parseInstantSafely, so a bad updatedAt, startAt
                // or endAt becomes Instant.EPOCH instead of failing the call.
                val analytics = response.body()?.toDomain()
                if (analytics != null) {
                    Result.success(analytics)
                } else {
                    Result.failure(Exception("Failed to get advertiser analytics"))
                }
            } else {
                Result.failure(Exception("Failed to get advertiser analytics: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getInvestorPoolStats(): Result<InvestorPoolStats> {
        return try {
            val response = cabinetApi.getInvestorPoolStats()
            if (response.isSuccessful) {
                // Pool stats are copied as-is apart from updatedAt, which also falls back to
                // Instant.EPOCH when it cannot be parsed.
                val stats = response.body()?.toDomain()
                if (stats != null) {
                    Result.success(stats)
                } else {
                    Result.failure(Exception("Failed to get investor pool stats"))
                }
            } else {
                Result.failure(Exception("Failed to get investor pool stats: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun topUpBalance(amount: String, paymentMethod: String): Result<Transaction> {
        return try {
            // The amount is sent as the caller's string, unlike recordInvestorInvestment, which
            // converts it to a double first.
            val response = cabinetApi.topUpBalance(
                TopUpRequest(amount = amount, paymentMethod = paymentMethod)
            )
            if (response.isSuccessful) {
                val transaction = response.body()?.toDomain()
                if (transaction != null) {
                    Result.success(transaction)
                } else {
                    Result.failure(Exception("Failed to top up balance"))
                }
            } else {
                Result.failure(Exception("Failed to top up balance: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun recordInvestorInvestment(
        amountUsd: String,
        txHash: String,
        paymentMethod: String,
        walletAddress: String,
        tokenContract: String,
        receiverWallet: String,
        chainId: Int
    ): Result<Transaction> {
        return try {
            val response = cabinetApi.recordInvestorInvestment(
                RecordInvestorInvestmentRequest(
                    amountUsd = amountUsd.toDoubleOrNull() ?: 0.0,
                    txHash = txHash,
                    paymentMethod = paymentMethod,
                    walletAddress = walletAddress,
                    tokenContract = tokenContract,
                    receiverWallet = receiverWallet,
                    chainId = chainId
                )
            )
            if (response.isSuccessful) {
                val transaction = response.body()?.toDomain()
                if (transaction != null) {
                    Result.success(transaction)
                } else {
                    Result.failure(Exception("Failed to record investor investment"))
                }
            } else {
                Result.failure(Exception("Failed to record investor investment: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ========== Reviews ==========

    override suspend fun createReview(
        orderId: String,
        rating: Int,
        comment: String,
        isAnonymous: Boolean
    ): Result<Review> {
        return try {
            // Rating and comment are sent as given; this method does no range or length checks.
            val response = cabinetApi.createReview(
                CreateReviewRequest(
                    orderId = orderId,
                    rating = rating,
                    comment = comment,
                    isAnonymous = isAnonymous
                )
            )
            if (response.isSuccessful) {
                val review = response.body()?.toDomain()
                if (review != null) {
                    Result.success(review)
                } else {
                    Result.failure(Exception("Failed to create review"))
                }
            } else {
                Result.failure(Exception("Failed to create review: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getMyReviews(): Result<List<Review>> {
        return try {
            val response = cabinetApi.getMyReviews()
            if (response.isSuccessful) {
                val reviews = response.body()?.map { it.toDomain() } ?: emptyList()
                Result.success(reviews)
            } else {
                Result.failure(Exception("Failed to get reviews: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ========== API Keys ==========

    override suspend fun getApiKeys(): Result<List<CabinetApiKey>> {
        return try {
            val response = cabinetApi.getApiKeys()
            if (response.isSuccessful) {
                // Listed keys carry only the prefix and metadata; no full key is built here.
                val keys = response.body()?.map { dto ->
                    CabinetApiKey(
                        id = dto.id,
                        name = dto.name,
                        keyPrefix = dto.keyPrefix,
                        scopes = dto.scopes,
                        lastUsedAt = dto.lastUsedAt,
                        createdAt = dto.createdAt
                    )
                } ?: emptyList()
                Result.success(keys)
            } else Result.failure(Exception("Failed to load API keys: ${response.message()}"))
        } catch (e: kotlinx.coroutines.CancellationException) { throw e }
        catch (e: Exception) { Result.failure(e) }
    }

    override suspend fun createApiKey(name: String, scopes: List<String>): Result<CreatedApiKey> {
        return try {
            val response = cabinetApi.createApiKey(CreateApiKeyRequest(name, scopes))
            if (response.isSuccessful) {
                // The early return leaves the try and returns the failure directly. The full key
                // is present only in this create response, so a caller that loses this result
                // cannot get the key again from getApiKeys.
                val dto = response.body() ?: return Result.failure(Exception("Empty response"))
                Result.success(
                    CreatedApiKey(
                        id        = dto.id,
                        name      = dto.name,
                        keyPrefix = dto.keyPrefix,
                        scopes    = dto.scopes,
                        createdAt = dto.createdAt,
                        fullKey   = dto.fullKey
                    )
                )
            } else Result.failure(Exception("Failed to create API key: ${response.message()}"))
        } catch (e: kotlinx.coroutines.CancellationException) { throw e }
        catch (e: Exception) { Result.failure(e) }
    }

    override suspend fun deleteApiKey(keyId: String): Result<Unit> {
        return try {
            val response = cabinetApi.deleteApiKey(keyId)
            // Every 2xx counts as a successful revoke, and the response body is never read.
            if (response.isSuccessful) Result.success(Unit)
            else Result.failure(Exception("Failed to revoke API key: ${response.message()}"))
        } catch (e: kotlinx.coroutines.CancellationException) { throw e }
        catch (e: Exception) { Result.failure(e) }
    }

    // ========== Provider ==========

    override suspend fun getProviderEarnings(): Result<ProviderEarnings> {
        return try {
            val response = providerApi.getEarnings()
            if (response.isSuccessful) {
                // Provider earnings come from providerApi; getUnifiedBalance reuses this method
                // and reads only pendingEarnings.
                val earnings = response.body()?.toDomain()
                if (earnings != null) {
                    Result.success(earnings)
                } else {
                    Result.failure(Exception("Failed to get earnings"))
                }
            } else {
                Result.failure(Exception("Failed to get earnings: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getProviderStats(): Result<ProviderStats> {
        return try {
            val response = providerApi.getStats()
            if (response.isSuccessful) {
                // A 2xx with a null body is reported as a failure with no HTTP reason attached.
                val stats = response.body()
                if (stats != null) {
                    // Stats are copied field by field with no conversion, so numeric types and
                    // units are those of the wire response.
                    Result.success(
                        ProviderStats(
                            totalNodes = stats.totalNodes,
                            onlineNodes = stats.onlineNodes,
                            totalAssigned = stats.totalAssigned,
                            averageRating = stats.averageRating,
                            totalReviews = stats.totalReviews,
                            uptimePercent = stats.uptimePercent,
                            tasksCompleted = stats.tasksCompleted,
                            tasksFailed = stats.tasksFailed,
                            reliabilityScore = stats.reliabilityScore
                        )
                    )
                } else {
                    Result.failure(Exception("Failed to get stats"))
                }
            } else {
                Result.failure(Exception("Failed to get stats: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getProviderAssignments(): Result<List<Assignment>> {
        return try {
            val response = providerApi.getAssignments()
            if (response.isSuccessful) {
                // A null planName becomes "Unknown"; every other field, including monthlyValue, is
                // copied unchanged.
                val assignments = response.body()?.assignments?.map { dto ->
                    Assignment(
                        orderId = dto.orderId,
                        serverId = dto.serverId,
                        planName = dto.planName ?: "Unknown",
                        customerId = dto.customerId,
                        status = dto.status,
                        startedAt = dto.startedAt,
                        expiresAt = dto.expiresAt,
                        billingType = dto.billingType,
                        monthlyValue = dto.monthlyValue
                    )
                } ?: emptyList()
                Result.success(assignments)
            } else {
                Result.failure(Exception("Failed to get assignments: ${response.message()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ========== Extension functions for conversion ==========

    private fun PlanResponse.toDomain(): Plan = Plan(
        id = id,
        name = name,
        displayName = displayName,
        description = description ?: "",
        ramMb = ramMb,
        storageGb = storageGb,
        cpuPercent = cpuPercent,
        priceWeek = priceWeek.toBigDecimalOrNull() ?: java.math.BigDecimal.ZERO,
        priceMonth = priceMonth.toBigDecimalOrNull() ?: java.math.BigDecimal.ZERO,
        priceHour = priceHour.toBigDecimalOrNull() ?: java.math.BigDecimal.ZERO,
        isActive = isActive,
        sortOrder = sortOrder
    )

    /**
     * Timestamps are parsed strictly with Instant.parse, so a malformed startedAt, expiresAt,
     * graceUntil or createdAt throws and fails the calling method. admissionUnlockAt alone is
     * parsed leniently and becomes null on bad input. A null paygHoursUsed becomes zero, and
     * nested plan and server are mapped only when present.
     */
    private fun OrderResponse.toDomain(): Order = Order(
        id = id,
        customerId = customerId,
        planId = planId,
        billingType = BillingType.fromValue(billingType),
        status = OrderStatus.fromValue(status),
        assignedNodeId = assignedNodeId,
        startedAt = startedAt?.let { Instant.parse(it) },
        expiresAt = expiresAt?.let { Instant.parse(it) },
        graceUntil = graceUntil?.let { Instant.parse(it) },
        admissionUnlockAt = admissionUnlockAt?.let { raw -> runCatching { Instant.parse(raw) }.getOrNull() },
        totalCost = BigDecimal.valueOf(totalCost),
        paidAmount = BigDecimal.valueOf(paidAmount),
        refundedAmount = BigDecimal.valueOf(refundedAmount),
        paygHoursUsed = BigDecimal.valueOf(paygHoursUsed ?: 0.0),
        createdAt = Instant.parse(createdAt),
        plan = plan?.toDomain(),
        server = server?.toDomain(),
        canUpgrade = canUpgrade
    )

    /**
     * The wire server has no customer or node ids here, so both fields are filled with empty
     * strings. lastMetricsAt and createdAt are parsed strictly, and nested metrics are mapped only
     * when present.
     */
    private fun ServerInstanceResponse.toDomain(): ServerInstance = ServerInstance(
        id = id,
        orderId = orderId,
        customerId = "",
        providerNodeId = "",
        displayName = displayName,
        status = ServerStatus.fromValue(status),
        config = ServerConfig(
            ramMb = config.ramMb,
            storageGb = config.storageGb,
            cpuPercent = config.cpuPercent
        ),
        metrics = metrics?.toDomain(),
        lastMetricsAt = lastMetricsAt?.let { Instant.parse(it) },
        errorMessage = errorMessage,
        createdAt = Instant.parse(createdAt)
    )

    /**
     * lastUpdated is parsed strictly. In observeServerMetrics, a bad value throws inside the try,
     * so that poll is logged and skipped.
     */
    private fun ServerMetricsResponse.toDomain(): ServerMetrics = ServerMetrics(
        cpuUsagePercent = cpuUsagePercent,
        ramUsageMb = ramUsageMb,
        storageUsageGb = storageUsageGb,
        networkUpKbps = networkUpKbps,
        networkDownKbps = networkDownKbps,
        uptimeSeconds = uptimeSeconds,
        lastUpdated = Instant.parse(lastUpdated)
    )

    /**
     * Type and status strings go through their enum fromValue functions. Amounts and both balance
     * snapshots become BigDecimal through Double.toString, so 19.99 stays 19.99.
     */
    private fun TransactionResponse.toDomain(): Transaction = Transaction(
        id = id,
        userId = userId,
        type = TransactionType.fromValue(type),
        amount = BigDecimal.valueOf(amount),
        balanceBefore = BigDecimal.valueOf(balanceBefore),
        balanceAfter = BigDecimal.valueOf(balanceAfter),
        referenceType = referenceType,
        referenceId = referenceId,
        description = description,
        status = TransactionStatus.fromValue(status),
        createdAt = Instant.parse(createdAt)
    )

    /**
     * pendingBalance is mapped but not used by getUnifiedBalance, which takes its pending figure
     * from provider earnings instead.
     */
    private fun BillingInfoResponse.toDomain(): BillingInfo = BillingInfo(
        balance = BigDecimal.valueOf(balance),
        pendingBalance = BigDecimal.valueOf(pendingBalance),
        totalSpent = BigDecimal.valueOf(totalSpent),
        totalEarned = BigDecimal.valueOf(totalEarned),
        activeOrders = activeOrders,
        monthlySpending = BigDecimal.valueOf(monthlySpending)
    )

    /**
     * Lists map element by element. Only the timestamp uses the lenient parser; the nested
     * overview and campaigns convert money values through BigDecimal.valueOf.
     */
    private fun AdvertiserAnalyticsResponse.toDomain(): AdvertiserAnalytics =
        AdvertiserAnalytics(
            overview = overview.toDomain(),
            trend = trend.map { it.toDomain() },
            campaigns = campaigns.map { it.toDomain() },
            updatedAt = parseInstantSafely(updatedAt)
        )

    private fun AdvertiserOverviewPeriodResponse.toDomain(): AdvertiserOverviewPeriod =
        AdvertiserOverviewPeriod(
            today = today.toDomain(),
            week = week.toDomain(),
            month = month.toDomain()
        )

    /**
     * The wire names ctr and viewRate map to fields named as percentages; the values are copied,
     * not rescaled. cpc and spentUsd become BigDecimal.
     */
    private fun AdvertiserOverviewMetricsResponse.toDomain(): AdvertiserOverviewMetrics =
        AdvertiserOverviewMetrics(
            impressions = impressions,
            clicks = clicks,
            conversions = conversions,
            ctrPercent = ctr,
            cpcUsd = BigDecimal.valueOf(cpc),
            viewRatePercent = viewRate,
            spentUsd = BigDecimal.valueOf(spentUsd)
        )

    /**
     * date stays a raw string and is not parsed, unlike the other timestamps.
     */
    private fun AdvertiserTrendPointResponse.toDomain(): AdvertiserTrendPoint =
        AdvertiserTrendPoint(
            date = date,
            impressions = impressions,
            clicks = clicks,
            spentUsd = BigDecimal.valueOf(spentUsd)
        )

    /**
     * Both campaign dates fall back to Instant.EPOCH when unparseable, so a campaign with a bad
     * end date looks as if it ended at the epoch.
     */
    private fun AdvertiserCampaignMetricResponse.toDomain(): AdvertiserCampaignMetrics =
        AdvertiserCampaignMetrics(
            id = id,
            name = name,
            status = status,
            format = format,
            budgetUsd = BigDecimal.valueOf(budgetUsd),
            spentUsd = BigDecimal.valueOf(spentUsd),
            impressions = impressions,
            clicks = clicks,
            conversions = conversions,
            ctrPercent = ctr,
            cpcUsd = BigDecimal.valueOf(cpc),
            viewRatePercent = viewRate,
            startAt = parseInstantSafely(startAt),
            endAt = parseInstantSafely(endAt)
        )

    /**
     * Share and price figures are copied with their wire types; only updatedAt is converted.
     */
    private fun InvestorPoolStatsResponse.toDomain(): InvestorPoolStats =
        InvestorPoolStats(
            totalShareSold = totalShareSold,
            totalShareAvailable = totalShareAvailable,
            investorsCount = investorsCount,
            minInvestmentUsd = minInvestmentUsd,
            pricePerPercentUsd = pricePerPercentUsd,
            updatedAt = parseInstantSafely(updatedAt)
        )

    /**
     * createdAt is parsed strictly, and this is the only conversion in this mapping.
     */
    private fun ReviewResponse.toDomain(): Review = Review(
        id = id,
        orderId = orderId,
        customerId = customerId,
        providerNodeId = providerNodeId,
        rating = rating,
        comment = comment,
        isAnonymous = isAnonymous,
        isVisible = isVisible,
        createdAt = Instant.parse(createdAt)
    )

    /**
     * debt and every earnings figure become BigDecimal through Double.toString, so a value such as
     * 0.3 stays 0.3.
     */
    private fun ProviderEarningsResponse.toDomain(): ProviderEarnings = ProviderEarnings(
        totalEarned = BigDecimal.valueOf(totalEarned),
        pendingEarnings = BigDecimal.valueOf(pendingEarnings),
        todayEarned = BigDecimal.valueOf(todayEarned),
        weekEarned = BigDecimal.valueOf(weekEarned),
        monthEarned = BigDecimal.valueOf(monthEarned),
        totalOrders = totalOrders,
        activeAssignments = activeAssignments,
        averageRating = averageRating,
        debt = BigDecimal.valueOf(debt)
    )

    /**
     * A pure field copy: no parsing, defaults or conversions.
     */
    private fun ServerHealthResponse.toDomain(): ServerHealth = ServerHealth(
        available = available,
        message = message,
        batteryLevel = batteryLevel,
        isCharging = isCharging,
        networkType = networkType,
        isNetworkAvailable = isNetworkAvailable,
        availableMemoryMb = availableMemoryMb,
        healthStatus = healthStatus,
        timestamp = timestamp
    )

    /**
     * timestamp stays a raw string, as on the wire.
     */
    private fun ServerLogEntryResponse.toDomain(): ServerLogEntry = ServerLogEntry(
        timestamp = timestamp,
        level = level,
        message = message,
        deploymentId = deploymentId,
        method = method,
        path = path
    )

    /**
     * Order details carry less data than OrderResponse: createdAt is set to the time of mapping,
     * not the server's value, and paygHoursUsed is always zero. Callers comparing orders from
     * getMyOrders and getOrderDetails will therefore see different values in these fields for the
     * same order.
     */
    private fun OrderDetailsResponse.toOrder(): Order = Order(
        id = id,
        customerId = customerId,
        planId = planId,
        billingType = BillingType.fromValue(billingType),
        status = OrderStatus.fromValue(status),
        assignedNodeId = assignedNodeId,
        startedAt = startedAt?.let { Instant.parse(it) },
        expiresAt = expiresAt?.let { Instant.parse(it) },
        graceUntil = graceUntil?.let { Instant.parse(it) },
        admissionUnlockAt = admissionUnlockAt?.let { raw -> runCatching { Instant.parse(raw) }.getOrNull() },
        totalCost = BigDecimal.valueOf(totalCost),
        paidAmount = BigDecimal.valueOf(paidAmount),
        refundedAmount = BigDecimal.valueOf(refundedAmount),
        paygHoursUsed = BigDecimal.ZERO,
        createdAt = Instant.now(),
        plan = plan?.toDomain(),
        server = server?.toDomain()
    )

    /**
     * Builds a readable failure reason from the HTTP reason phrase and the parsed error body.
     * Blank parts are dropped and duplicates removed. For example, message "Conflict" with body
     * {"message":"Conflict"} gives just "Conflict", and an empty message with an empty body gives
     * "HTTP 409".
     */
    private fun buildHttpErrorReason(response: Response<*>): String {
        // An empty reason phrase is turned into null so that it drops out of listOfNotNull.
        val base = response.message()
            .takeIf { it.isNotBlank() }
        // Reads the error body, which can be read only once; calling this twice on the same
        // response would return null the second time.
        val details = parseErrorBody(response)
        // distinct runs before joining, so identical phrase and body text appear once.
        return listOfNotNull(base, details)
            .distinct()
            .joinToString(" | ")
            .ifBlank { "HTTP ${response.code()}" }
    }

    /**
     * Lenient parse used only for analytics and pool timestamps: any string Instant.parse rejects,
     * including "", yields Instant.EPOCH.
     */
    private fun parseInstantSafely(raw: String): Instant = runCatching { Instant.parse(raw) }
        .getOrElse { Instant.EPOCH }

    /**
     * Returns null for an empty body, the raw text for anything that is not a JSON object, and
     * otherwise the joined values of the first recognised keys.
     */
    private fun parseErrorBody(response: Response<*>): String? {
        // string() consumes the body stream, and surrounding whitespace is trimmed before the
        // blank check.
        val raw = response.errorBody()?.string()?.trim().orEmpty()
        if (raw.isBlank()) return null
        return try {
            // Malformed JSON throws here and is caught below, which returns the raw text.
            val json = JsonParser.parseString(raw)
            // A JSON array or primitive body, such as "Not found" in quotes or [1,2], is returned
            // as the raw text.
            if (!json.isJsonObject) return raw
            val obj = json.asJsonObject
            // Keys are tried in a fixed order, and equal values collapse.
            // {"error":"x","details":"x"} gives "x", {"error":"a","reason":"b"} gives "a | b", and
            // an object with none of these keys gives the raw body.
            listOf("error", "message", "details", "reason")
                .mapNotNull { key -> obj.get(key)?.asString?.takeIf { it.isNotBlank() } }
                .distinct()
                .joinToString(" | ")
                .ifBlank { raw }
        } catch (e: Exception) {
            // Also reached when a key holds a nested object, array or JSON null, because asString
            // throws for those. The whole body text is then used as the reason.
            raw
        }
    }
}
