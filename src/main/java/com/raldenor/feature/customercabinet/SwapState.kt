/*
 * Holds the whole state of a swap form as one immutable value: the chosen direction and amount,
 * the latest quote split into text fields, loading and error flags for quoting, execution and
 * micro-arbitrage claims, wallet balances and dialog flags. As a data class it is changed with
 * copy, naming only the altered fields, so each update replaces the whole value.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ExternalMarketComparison
import com.raldenor.core.data.repository.MicroArbitrageClaim
import com.raldenor.core.data.repository.MicroArbitrageOpportunity
import com.raldenor.core.data.repository.SwapExecutionResult

/**
 * Every field has a default, so SwapState() is a blank form: market condition in manual market
 * mode, empty quote strings, a quoteExpiry of 0L, no result or error, and balances still Loading.
 * Quote figures are kept as text, and quotedDirection with quotedAmountText records the inputs a
 * quote was built from, beside the live direction and amountText.
 */
data class SwapState(
    val direction: SwapDirection = SwapDirection.PNODE_TO_USDT,
    val availableAssets: List<String> = getSwapAssetCodes(),
    val availableDirections: List<SwapDirection> = DefaultSwapDirections,
    val executionMode: SwapExecutionMode = SwapExecutionMode.MANUAL_MARKET,
    val conditionType: String = "market",
    val amountText: String = "",
    val quoteToAmount: String = "",
    val quoteFeeAmount: String = "",
    val quoteFeeAsset: String = "",
    val quoteRate: String = "",
    val quoteRoute: String = "",
    val quoteSource: String = "",
    val quotePriceImpactBps: String = "",
    val quoteSlippageBps: String = "",
    val quotePnodeGasEnabled: Boolean = false,
    val quotePnodeGasAmount: String = "",
    val quotePnodeGasAsset: String = "",
    val quotePnodeGasChain: String = "",
    val quoteExecutionMode: String = "",
    val quoteConditionType: String = "",
    val quoteConditionalSupport: String = "",
    val quoteExternalMarketComparison: ExternalMarketComparison? = null,
    val quoteExpiry: Long = 0L,
    val isQuoteLoading: Boolean = false,
    val quoteError: String? = null,
    val isExecuting: Boolean = false,
    val success: Boolean = false,
    val executeError: String? = null,
    val executionResult: SwapExecutionResult? = null,
    val microOpportunity: MicroArbitrageOpportunity? = null,
    val microClaim: MicroArbitrageClaim? = null,
    val isMicroOpportunityLoading: Boolean = false,
    val isMicroClaiming: Boolean = false,
    val microError: String? = null,
    val balances: SwapWalletBalances = SwapWalletBalances.Loading,
    /** Direction at the time the current quote was requested. */
    val quotedDirection: SwapDirection? = null,
    /** Amount text at the time the current quote was requested. */
    val quotedAmountText: String = "",
    /** Whether the last amount input was rejected. */
    val amountInputRejected: Boolean = false,
    /** Whether the confirm dialog is visible. */
    val confirmVisible: Boolean = false,
    /** Whether high price impact has been acknowledged. */
    val highImpactAcknowledged: Boolean = false,
)
