/*
 * Holds one page of orders and the cursor for asking for the next page.
 */
package com.raldenor.core.data.repository

data class ExchangeOrdersPage(
    val orders: List<ExchangeOrder>,
    val nextCursor: String?,
)
