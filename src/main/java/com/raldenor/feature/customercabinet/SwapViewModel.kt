package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ArbitragePairRate
import com.raldenor.core.data.repository.SwapManualOptions
import com.raldenor.core.network.api.MoneyHubResponse
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

private const val SWAP_DIRECTION_ARG = "direction"
private const val SWAP_CHAIN = "BSC"
private const val SWAP_GAS_ASSET = "PNODE"
private const val SWAP_MAX_DECIMALS = 36
private const val SWAP_AMOUNT_INPUT_MAX_LENGTH = 64
const val SWAP_PRICE_IMPACT_WARNING_BPS = 500
private const val SWAP_SOURCE_INTERNAL_AMM = "internal_amm"
private const val MONEY_HUB_WALLET_SCHEMA = "1.1"

val SwapAssetCodes = listOf("PNODE", "USDT", "BNB", "PLEX")


/**
 * Gives all ordered pairs of distinct codes: 4 × 3 = 12 directions.
 */
internal val DefaultSwapDirections: List<SwapDirection> = SwapAssetCodes.flatMap { from ->
    SwapAssetCodes.filter { to -> to != from }.map { to -> SwapDirection(from, to) }
}

private val SWAP_AMOUNT_INPUT = Regex("^[0-9]*\\.?[0-9]*$")

/**
 * Accepts digits with at most one dot, with a comma read as a dot. Partial input such as "", "."
 * or "5." passes. Returns null past 64 characters.
 */
fun normalizeSwapAmountInput(raw: String): String? {
    val clean = raw.trim().replace(',', '.')
    return clean.takeIf { it.length <= SWAP_AMOUNT_INPUT_MAX_LENGTH && it.matches(SWAP_AMOUNT_INPUT) }
}

/**
 * ".5" becomes "0.5" and "5." becomes "5". A lone "." becomes "0", which is later treated as no
 * amount.
 */
fun canonicalSwapAmount(text: String): String {
    var value = text
    if (value.startsWith('.')) value = "0$value"
    if (value.endsWith('.')) value = value.dropLast(1)
    return value
}

/**
 * An unparsable impact counts as zero. Only impact strictly above 500 bps warns.
 */
fun swapPriceImpactHigh(priceImpactBps: String): Boolean {
    val impact = priceImpactBps.toBigDecimalOrNull() ?: BigDecimal.ZERO

    return impact > BigDecimal(SWAP_PRICE_IMPACT_WARNING_BPS)
}

/**
 * Returns null, meaning no usable balances, on a schema mismatch or any malformed BSC wallet
 * account. Other kinds and chains are skipped.
 */
fun swapWalletAccounts(hub: MoneyHubResponse): Map<String, SwapWalletAccount>? {
    if (hub.schemaVersion != MONEY_HUB_WALLET_SCHEMA) return null

    val accounts = mutableMapOf<String, SwapWalletAccount>()

    for (account in hub.accounts) {
        if (account.kind != "wallet") continue

        if (!account.chain.equals(SWAP_CHAIN, ignoreCase = true)) continue

        val asset = account.assetCode?.uppercase(Locale.US) ?: return null
        val decimals = account.decimals ?: return null
        val available = runCatching { BigDecimal(account.available) }.getOrNull() ?: return null
        // An unparsable total rejects the whole map. A missing total only skips the available >
        // total check.
        val total = account.total?.let { runCatching { BigDecimal(it) }.getOrNull() ?: return null }

        if (decimals !in 0..SWAP_MAX_DECIMALS || available.signum() < 0) return null

        if (total != null && available > total) return null

        // A second account for the same asset makes the balance ambiguous, so the whole map is
        // rejected.
        if (accounts.put(
                asset,
                SwapWalletAccount(
                    available = available,
                    decimals = decimals,
                ),
            ) != null
        ) {
            return null
        }
    }

    return accounts
}

/**
 * Checks run in order, and the first failing one is the reason shown.
 */
fun swapBlockReason(s: SwapState, nowSec: Long): SwapBlockReason {
    if (s.isExecuting) return SwapBlockReason.BUSY

    if (s.amountText.isBlank()) return SwapBlockReason.ENTER_AMOUNT

    val amount = canonicalSwapAmount(s.amountText).toBigDecimalOrNull() ?: return SwapBlockReason.INVALID_AMOUNT

    if (amount.signum() <= 0) return SwapBlockReason.ENTER_AMOUNT

    val accounts = when (val balances = s.balances) {
        SwapWalletBalances.Loading -> return SwapBlockReason.BALANCE_LOADING

        SwapWalletBalances.Unavailable -> return SwapBlockReason.BALANCE_UNAVAILABLE

        is SwapWalletBalances.Ready -> balances.accounts
    }

    val account = accounts[s.direction.fromAsset] ?: return SwapBlockReason.INSUFFICIENT_BALANCE
    // Trailing zeros are ignored, so "1.500" needs only 1 decimal.
    if (amount.stripTrailingZeros().scale() > account.decimals) return SwapBlockReason.TOO_MANY_DECIMALS

    if (account.available < amount) return SwapBlockReason.INSUFFICIENT_BALANCE

    // The quote must match the exact text, so "1.0" after quoting "1" still waits for a new quote.
    if (s.isQuoteLoading || s.quotedDirection != s.direction || s.quotedAmountText != s.amountText) {
        return SwapBlockReason.QUOTE_PENDING
    }

    val toAmount = s.quoteToAmount.toBigDecimalOrNull()
    if (toAmount == null || toAmount.signum() <= 0) return SwapBlockReason.QUOTE_PENDING

    // A quote expiring exactly at nowSec is already expired.
    if (s.quoteExpiry <= nowSec) return SwapBlockReason.QUOTE_EXPIRED

    if (s.quotePnodeGasEnabled) {
        val gasAmount = s.quotePnodeGasAmount.toBigDecimalOrNull() ?: return SwapBlockReason.QUOTE_PENDING

        val gasAsset = s.quotePnodeGasAsset.ifBlank { SWAP_GAS_ASSET }.uppercase(Locale.US)

        // Here gas is deducted from the output, so an output of 10 with gas of 10 is blocked.
        if (s.quoteSource == SWAP_SOURCE_INTERNAL_AMM && s.direction.toAsset == gasAsset) {
            if (toAmount <= gasAmount) return SwapBlockReason.GAS_EXCEEDS_OUTPUT
        } else {
            val gasAvailable = accounts[gasAsset]?.available ?: BigDecimal.ZERO
            // Gas paid in the source asset adds to the spend. With 100 available, an amount of 95
            // and gas of 10, 105 is needed, so the swap is blocked.
            val requiredGas = if (gasAsset == s.direction.fromAsset) {
                amount + gasAmount
            } else {
                gasAmount
            }

            if (gasAvailable < requiredGas) return SwapBlockReason.INSUFFICIENT_GAS
        }
    }

    return SwapBlockReason.NONE
}

/**
 * Returns the balance minus any gas paid from it, rounded down to the account decimals. For
 * example, 10.123456 − 0.5 at 4 decimals gives "9.6234".
 */
fun swapMaxAmount(s: SwapState): String? {
    val accounts = (s.balances as? SwapWalletBalances.Ready)?.accounts ?: return null

    val account = accounts[s.direction.fromAsset] ?: return null
    var maxSpendable = account.available

    // An unparsable gas amount is treated as no gas.
    val gasAmount = if (s.quotePnodeGasEnabled) s.quotePnodeGasAmount.toBigDecimalOrNull() else null
    val gasAsset = s.quotePnodeGasAsset.ifBlank { SWAP_GAS_ASSET }.uppercase(Locale.US)

    val gasFromOutput = s.quoteSource == SWAP_SOURCE_INTERNAL_AMM && s.direction.toAsset == gasAsset

    if (gasAmount != null && gasAsset == s.direction.fromAsset && !gasFromOutput) {
        maxSpendable -= gasAmount
    }

    if (maxSpendable.signum() <= 0) return null

    return maxSpendable.setScale(account.decimals, RoundingMode.DOWN).stripTrailingZeros().toPlainString()
}

fun swapDirectionFromAsset(asset: String): String? {
    val from = asset.uppercase(Locale.US)
    // The code must be 2–12 letters or digits after uppercasing.
    if (!from.matches(Regex("[A-Z0-9]{2,12}"))) return null

    // PNODE defaults to USDT and any other asset defaults to PNODE.
    val to = if (from == SWAP_GAS_ASSET) "USDT" else SWAP_GAS_ASSET
    return SwapDirection.fromAssets(from, to)?.apiValue
}

internal fun ArbitragePairRate.isTradeable(): Boolean =
    isOpenAmmPairStatus(status)

// Clears every quote-derived field; the componentN() arguments keep the remaining state unchanged.
internal fun SwapState.withoutQuote(): SwapState =
    copy(
        component1(),
        component2(),
        component3(),
        component4(),
        component5(),
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        false,
        "",
        "",
        "",
        "",
        "",
        "",
        null,
        0L,
        false,
        null,
        component26(),
        component27(),
        component28(),
        component29(),
        null,
        component31(),
        false,
        component33(),
        component34(),
        component35(),
        null,
        "",
        false,
        false,
        false,
    )

/**
 * A blank status counts as claimable. Matching ignores case.
 */
internal fun isMicroOpportunityClaimable(status: String): Boolean =
    status.isBlank() || status.equals("published", ignoreCase = true) || status.equals("available", ignoreCase = true) || status.equals("open", ignoreCase = true)

internal fun SwapState.manualOptions(): SwapManualOptions =
    SwapManualOptions(
        executionMode = executionMode.apiValue,
        conditionType = conditionType,
    )
