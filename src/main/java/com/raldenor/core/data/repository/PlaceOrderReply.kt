/*
 * Places one exchange order through the repository's API: the bearer and the tuple's placement key
 * go as separate arguments, and the body carries the intent id, preview id and preview digest.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.data.idempotency.ExchangePlacementTuple
import com.raldenor.core.data.idempotency.OperationOutcomeUnknownException
import com.raldenor.core.network.api.ExchangeOrderPlaceRequest
import com.raldenor.core.network.api.ExchangeOrderPlaceResponse
import retrofit2.Response

internal suspend fun placeOrderReply(
    sessionBound: () -> Boolean,
    repository: ExchangeOrdersRepositoryImpl,
    bearer: String,
    tuple: ExchangePlacementTuple
): Response<ExchangeOrderPlaceResponse> {
    // The session check runs first, so a false result throws before any request is sent.
    if (!sessionBound()) throw OperationOutcomeUnknownException()
    return repository.exchangeApi.placeOrder(
        bearer,
        tuple.placementKey,
        ExchangeOrderPlaceRequest(tuple.clientIntentId, tuple.previewId, tuple.previewDigest)
    )
}
