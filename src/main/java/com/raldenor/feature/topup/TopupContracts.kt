package com.raldenor.feature.topup

import java.math.BigDecimal

/**
 * Backend-published TopUp config: on-chain addresses, prices and requirements.
 */
data class TopupContracts(
    val bscChainId: Int,
    val receiverWallet: String,
    val usdtContract: String,
    val pnodeContract: String,
    /** PNODE price (USD). */
    val pnodePriceUsd: BigDecimal,
    /** BNB price (USD). */
    val bnbPriceUsd: BigDecimal = BigDecimal.ZERO,
    val minConfirmations: Int,
    val explorerTxBaseUrl: String,
    /** Server-reported investment minimum (USD), or null. */
    val investmentMinimumUsd: BigDecimal? = null,
    /** Minimum TopUp amount (USD). Null ⇒ no backend minimum reported. */
    val minTopupUsd: BigDecimal? = null,
    /** Additional tokens listed by the backend. */
    val extraTokens: List<TopupTokenInfo> = emptyList(),
)
