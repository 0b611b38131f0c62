/*
 * Lists the asset filters the history screen accepts as its starting argument.
 */
package com.raldenor.feature.customercabinet

internal val TRANSFER_HISTORY_SUPPORTED_ASSETS = setOf("all", "PNODE", "USDT", "BNB")

private const val TRANSFER_HISTORY_ASSET_ARG = "asset"
