/*
 * Records a placement for a user and market, with an unresolved flag and a nullable order id.
 */
package com.raldenor.core.data.repository

data class ExchangePlacementRecovery(
    val userId: String,
    val marketId: String,
    val clientIntentId: String,
    val unresolved: Boolean,
    val orderId: String?
)
