package com.raldenor.feature.advertisercabinet

import java.math.BigDecimal

/** Smart contract details and explorer base URL. */
data class AdvertiserContracts(
    val bscChainId: Int,
    val receiverWallet: String,
    val usdtContract: String,
    val pnodeContract: String,
    val pnodePriceUsd: BigDecimal,
    val explorerTxBaseUrl: String,
)
