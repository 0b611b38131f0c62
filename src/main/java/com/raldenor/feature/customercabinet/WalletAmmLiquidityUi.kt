/*
 * Holds the display state for an AMM liquidity screen: the trading pair, reserves, the user's LP
 * position, quote details, and add, remove and claim actions. Every field has a default, so a bare
 * instance shows placeholder text with all preview and execution flags off. Being a data class, it
 * gets copy() for updating individual fields.
 */
package com.raldenor.feature.customercabinet

/**
 * Most values are preformatted display strings rather than numbers, so nothing here parses or
 * checks them. Each action has separate preview and execution flags, and nothing in the class
 * keeps them consistent with each other or with operationInProgress. That consistency is up to the
 * code that builds each instance.
 */
data class WalletAmmLiquidityUi(
    val isLoading: Boolean = false,
    val error: String? = null,
    val pairLabel: String = "PNODE-BSC / USDT-BSC",
    val pairStatus: String = "unknown",
    val pairId: String = "",
    val baseAssetCode: String = "",
    val baseChain: String = "",
    val quoteAssetCode: String = "",
    val quoteChain: String = "",
    val baseLabel: String = "PNODE-BSC",
    val quoteLabel: String = "USDT-BSC",
    val reserves: String = "Live pair not loaded",
    val position: String = "No active LP position loaded",
    val poolShare: String = "0.00%",
    val earnings: String = "0 PNODE-BSC / 0 USDT-BSC",
    val route: String = "AMM v2 pool route",
    val source: String = "RaldeNor server quote",
    val fee: String = "Preview required",
    val proofWindow: String = "No proof window",
    val freshness: String = "Live pair not loaded",
    val priceImpact: String = "Preview required",
    val slippage: String = "Preview required",
    val pnodeGas: String = "Preview required",
    val ttl: String = "Preview required",
    val quoteState: String = "Live quote required",
    val addAction: String = "Disabled until proof window",
    val removeAction: String = "Requires active LP position",
    val claimAction: String = "No claimable fees loaded",
    val lpSharesBase: String = "",
    val addPreviewEnabled: Boolean = false,
    val removePreviewEnabled: Boolean = false,
    val claimPreviewEnabled: Boolean = false,
    val addExecutionEnabled: Boolean = false,
    val removeExecutionEnabled: Boolean = false,
    val claimExecutionEnabled: Boolean = false,
    val operationInProgress: Boolean = false,
    val operationStatus: String = "No AMM preview submitted",
)
