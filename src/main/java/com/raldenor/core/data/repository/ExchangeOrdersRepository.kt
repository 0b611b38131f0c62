package com.raldenor.core.data.repository

import com.raldenor.core.network.api.ExchangeBookSnapshot

interface ExchangeOrdersRepository {
    suspend fun getAccount(marketId: String): Result<ExchangeAccount>
    suspend fun getMarkets(): Result<List<ExchangeMarket>>
    suspend fun listOrders(
        scope: String,
        marketId: String?,
        cursor: String? = null,
    ): Result<ExchangeOrdersPage>
    fun currentActorId(): String? = null
    /**
     * Unless overridden, this succeeds with a null snapshot, so callers must read null as "no
     * snapshot" rather than as an error.
     */
    suspend fun getBookSnapshot(
        marketId: String,
        base: String,
        quote: String,
    ): Result<ExchangeBookSnapshot?> =
        Result.success(null)
    suspend fun previewOrder(
        marketId: String,
        side: String,
        timeInForce: String,
        quantity: String,
        limitPrice: String,
        clientIntentId: String,
        idempotencyKey: String,
    ): Result<ExchangeOrderPreview>

    suspend fun previewOrder(
        draft: ExchangeOrderDraft,
        clientIntentId: String,
        idempotencyKey: String,
    ): Result<ExchangeOrderPreview>

    suspend fun lookupIntent(clientIntentId: String): Result<ExchangeIntentStatus>
    /**
     * Unless overridden, this succeeds with null. Overriding recoverCancel alone also changes what
     * recoverCancels returns.
     */
    suspend fun recoverPlacement(): Result<ExchangePlacementRecovery?> =
        Result.success(null)
    suspend fun recoverCancel(): Result<ExchangeCancelRecovery?> =
        Result.success(null)

    /** By default wraps the single recovered cancellation, if any, in a list. */
    suspend fun recoverCancels(): Result<List<ExchangeCancelRecovery>> =
        recoverCancel().map { listOfNotNull(it) }

    /**
     * By default isBindingCurrent is a check that always passes.
     */
    suspend fun placeOrder(
        clientIntentId: String,
        previewId: String,
        previewDigest: String,
        idempotencyKey: String,
        isBindingCurrent: () -> Boolean = { true },
    ): Result<ExchangeOrder>

    suspend fun cancelOrder(
        orderId: String,
        clientIntentId: String,
        idempotencyKey: String,
    ): Result<ExchangeCancelResult>

    /**
     * By default only order.orderId is passed on, and the rest of the reviewed order is ignored.
     */
    suspend fun cancelReviewedOrder(
        order: ExchangeOrder,
        clientIntentId: String,
        idempotencyKey: String,
    ): Result<ExchangeCancelResult> = cancelOrder(order.orderId, clientIntentId, idempotencyKey)

    /**
     * Unless overridden, this succeeds with a null phase.
     */
    suspend fun readStopPhase(orderId: String): Result<ExchangeStopPhase?> =
        Result.success(null)
}
