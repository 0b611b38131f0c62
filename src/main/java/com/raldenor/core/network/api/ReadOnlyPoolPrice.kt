/*
 * Holds a validated pool price as decimal and timestamp strings.
 */
package com.raldenor.core.network.api

data class ReadOnlyPoolPrice(
    val marketId: String,
    val price: String,
    val asOf: String,
    val reserveUpdatedAt: String
)
