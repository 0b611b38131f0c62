package com.raldenor.core.data.repository

import com.raldenor.core.network.api.ExchangeApi
import javax.inject.Inject

// TEMP skeleton (being written)
class ExchangeOrdersRepositoryImpl @Inject constructor(
    internal val exchangeApi: ExchangeApi,
) : ExchangeOrdersRepository {
    override suspend fun getAccount(marketId: String): Result<ExchangeAccount> = TODO()
    override suspend fun getMarkets(): Result<List<ExchangeMarket>> = TODO()
    override suspend fun listOrders(scope: String, marketId: String?, cursor: String?): Result<ExchangeOrdersPage> = TODO()
    override suspend fun previewOrder(marketId: String, side: String, timeInForce: String, quantity: String, limitPrice: String, clientIntentId: String, idempotencyKey: String): Result<ExchangeOrderPreview> = TODO()
    override suspend fun previewOrder(draft: ExchangeOrderDraft, clientIntentId: String, idempotencyKey: String): Result<ExchangeOrderPreview> = TODO()
    override suspend fun lookupIntent(clientIntentId: String): Result<ExchangeIntentStatus> = TODO()
    override suspend fun placeOrder(clientIntentId: String, previewId: String, previewDigest: String, idempotencyKey: String, isBindingCurrent: () -> Boolean): Result<ExchangeOrder> = TODO()
    override suspend fun cancelOrder(orderId: String, clientIntentId: String, idempotencyKey: String): Result<ExchangeCancelResult> = TODO()
}
