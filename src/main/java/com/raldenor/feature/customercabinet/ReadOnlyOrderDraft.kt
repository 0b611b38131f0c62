/*
 * Holds an order form's inputs as raw strings, and by default describes an empty market buy.
 */
package com.raldenor.feature.customercabinet

data class ReadOnlyOrderDraft(
    val type: ReadOnlyOrderType = ReadOnlyOrderType.MARKET,
    val buy: Boolean = true,
    val amount: String = "",
    val price: String = "",
    val trigger: String = "",
)
