/*
 * Response with a position id and purchase details, both nullable.
 */
package com.raldenor.core.network.model.response.investor

data class BuyPositionResponse(
    val id: String? = null,
    val purchase: BuyPositionPurchaseDto? = null
)
