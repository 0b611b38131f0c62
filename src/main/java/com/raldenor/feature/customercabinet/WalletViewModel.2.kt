package com.raldenor.feature.customercabinet

import com.raldenor.core.network.api.AmmOperationResponse
import com.raldenor.core.network.api.AmmPairDto
import com.raldenor.core.network.api.AmmSwapQuoteResponse
import com.raldenor.core.network.api.MoneyHubResponse
import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONObject
import retrofit2.Response

private const val MONEY_HUB_WALLET_SCHEMA = "1.1"

internal fun walletViewFromMoneyHub(
    hub: MoneyHubResponse,
    usdPrices: Map<String, String>,
): WalletMoneyHubView? {
    // Any schema other than exactly "1.1" (surrounding spaces aside) rejects the whole hub. Every
    // later `return null` also drops the entire view rather than skipping a single row.
    if (hub.schemaVersion?.trim() != MONEY_HUB_WALLET_SCHEMA) return null
    val accounts = hub.accounts ?: return null
    val byAsset = linkedMapOf<String, BigDecimal>()
    val otherAccounts = mutableListOf<WalletOtherAccountUi>()
    for (row in accounts) {
        if (row == null) return null
        val kind = row.kind?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        if (kind == "wallet") {
            val code = row.assetCode?.trim()?.uppercase()?.takeIf { it.isNotEmpty() } ?: return null
            val chain = row.chain?.trim()?.uppercase()?.takeIf { it.isNotEmpty() } ?: return null
            // Decimals are not used here, but a row that lacks them still invalidates the whole
            // hub.
            row.decimals ?: return null
            val available = row.available?.trim()?.toBigDecimalOrNull() ?: return null
            if (available.signum() < 0) return null
            // BSC balances are keyed by the bare code and other chains by code plus chain. For
            // example, USDT on BSC gives "USDT" and USDT on ETH gives "USDT-ETH", so the price map
            // must use the same keys.
            val asset = if (chain == "BSC") code else "$code-$chain"
            // Two wallet rows that map to the same key reject the hub instead of being summed or
            // overwritten.
            if (byAsset.put(asset, available) != null) return null
        } else if (kind in WALLET_OTHER_ACCOUNT_KINDS) {
            // For investor, credits and referral rows, an unparseable amount rejects the hub. Zero
            // or negative amounts are quietly left out, and any other kind is ignored.
            val amount = row.available?.trim()?.toBigDecimalOrNull() ?: return null
            if (amount.signum() > 0) {
                val currency = row.currency?.trim().orEmpty()
                otherAccounts += WalletOtherAccountUi(kind, currency, amount.stripTrailingZeros().toPlainString())
            }
        }
    }
    // The base assets are always listed, even at zero, so the screen never lacks PNODE, USDT or
    // BNB.
    for (base in WALLET_BASE_ASSETS) byAsset.putIfAbsent(base, BigDecimal.ZERO)
    // Base assets come first in WALLET_BASE_ASSETS order, then every other key in alphabetical
    // order.
    val ordered = byAsset.entries.sortedWith(
        compareBy<Map.Entry<String, BigDecimal>> { WALLET_BASE_ASSETS.indexOf(it.key).let { i -> if (i < 0) Int.MAX_VALUE else i } }
            .thenBy { it.key },
    )
    val hasPnode = (byAsset["PNODE"] ?: BigDecimal.ZERO).signum() > 0
    var total = BigDecimal.ZERO
    var partial = false
    val assets = ordered.map { (asset, amount) ->
        val price = usdPrices[asset]?.trim()?.toBigDecimalOrNull()
        // Each asset value is rounded to 8 places before it is summed. The total is therefore a
        // sum of rounded values, not the rounded product of the raw balances.
        val usd = price?.let { amount.multiply(it).setScale(8, RoundingMode.HALF_UP) }
        // Only a positive balance with no usable price marks the total as incomplete. A zero
        // balance without a price adds nothing and leaves the flag clear.
        if (usd != null) total = total.add(usd) else if (amount.signum() > 0) partial = true
        // BNB is flagged auxiliary only when its balance is zero and some PNODE is held.
        WalletAssetUi(
            asset = asset,
            available = amount.stripTrailingZeros().toPlainString(),
            priceUsd = price?.toPlainString().orEmpty(),
            valueUsd = usd?.toPlainString().orEmpty(),
            isAuxiliary = asset == "BNB" && amount.signum() == 0 && hasPnode,
        )
    }
    // indexOf is never -1 here, because only the listed kinds were added. Rows of the same kind
    // are then ordered by currency.
    return WalletMoneyHubView(
        assets = assets,
        totalUsd = total.setScale(8, RoundingMode.HALF_UP).toPlainString(),
        totalUsdIncomplete = partial,
        otherAccounts = otherAccounts.sortedWith(
            compareBy<WalletOtherAccountUi> { WALLET_OTHER_ACCOUNT_KINDS.indexOf(it.kind) }
                .thenBy { it.currency },
        ),
    )
}

private val WALLET_BASE_ASSETS = listOf("PNODE", "USDT", "BNB")

private val WALLET_OTHER_ACCOUNT_KINDS = listOf("investor", "credits", "referral")

private val TRANSFER_SUPPORTED_ASSETS: Set<String> = setOf("PNODE", "USDT")
private const val WALLET_AMM_QUOTE_AMOUNT = "0.1"

private fun AmmPairDto.canLoadWalletAmmQuote(): Boolean = isOpenAmmPairStatus(status)

fun isOpenAmmPairStatus(status: String?): Boolean =
    status.equals("proof_window", ignoreCase = true) ||
        status.equals("enabled", ignoreCase = true)

/**
 * Codes are deduplicated after uppercasing and keep the order in which they first appear. Blank
 * codes are skipped.
 */
fun walletSwapAssets(pairs: List<WalletAmmLiquidityUi>): Set<String> =
    pairs
        .filter { isOpenAmmPairStatus(it.pairStatus) }
        .flatMap { pair -> listOf(pair.baseAssetCode, pair.quoteAssetCode) }
        .filter { it.isNotBlank() }
        .mapTo(LinkedHashSet()) { it.trim().uppercase() }

fun mapWalletAmmLiquidity(
    pair: AmmPairDto,
    position: AmmOperationResponse?,
    quote: AmmSwapQuoteResponse? = null,
    quoteError: String? = null,
    nowEpochSeconds: Long = System.currentTimeMillis() / 1_000,
): WalletAmmLiquidityUi = run {
    val baseLabel = "${pair.base_asset_code}-${pair.base_chain}"
    val quoteLabel = "${pair.quote_asset_code}-${pair.quote_chain}"
    // A missing status becomes "unknown", which is not an open status, so every LP action is
    // disabled.
    val status = pair.status ?: "unknown"
    val previewableStatus = isOpenAmmPairStatus(status)
    val reserveVersionLabel = pair.reserve_version?.let { "reserve v$it" } ?: "reserve live"
    val hasClaimable = position?.hasUnclaimedAmmFees() == true
    val hasLpShares = hasPositiveAmmAmount(position?.lp_shares_base)
    val quoteFallback = formatAmmQuoteFallback(
        quoteError = quoteError,
        previewableStatus = previewableStatus,
        status = status,
    )
    val quoteFreshness = formatAmmQuoteFreshness(
        expiresAt = quote?.expires_at,
        quoteFallback = quoteFallback,
        nowEpochSeconds = nowEpochSeconds,
    )
    val fallbackFeeLabel = formatAmmFee(
        totalFeeBps = pair.total_fee_bps,
        lpFeeShareBps = pair.lp_fee_share_bps,
    )

    WalletAmmLiquidityUi(
        false,
        null,
        "$baseLabel / $quoteLabel",
        pairId = pair.pair_id,
        baseAssetCode = pair.base_asset_code,
        baseChain = pair.base_chain,
        quoteAssetCode = pair.quote_asset_code,
        quoteChain = pair.quote_chain,
        baseLabel = baseLabel,
        quoteLabel = quoteLabel,
        pairStatus = status,
        reserveLabel = "${formatAmmAmount(pair.base_reserve)} $baseLabel / " +
            "${formatAmmAmount(pair.quote_reserve)} $quoteLabel",
        positionLabel = position?.let {
            // The LP share count is shown only when both reserve shares are blank.
            if (it.base_reserve_share.isNullOrBlank() && it.quote_reserve_share.isNullOrBlank()) {
                "${formatAmmAmount(it.lp_shares)} LP shares"
            } else {
                "${formatAmmAmount(it.base_reserve_share)} $baseLabel / " +
                    "${formatAmmAmount(it.quote_reserve_share)} $quoteLabel"
            }
        } ?: "No active LP position loaded",
        poolShareLabel = position?.pool_share_bps?.let(::formatAmmBpsPercent) ?: "0.00%",
        earningsLabel = position?.let {
            "${formatAmmAmount(it.unclaimed_base_fee ?: it.claimed_base_fee)} $baseLabel / " +
                "${formatAmmAmount(it.unclaimed_quote_fee ?: it.claimed_quote_fee)} $quoteLabel"
        } ?: "0 $baseLabel / 0 $quoteLabel",
        routeLabel = formatAmmRoute(
            route = quote?.route,
            baseLabel = baseLabel,
            quoteLabel = quoteLabel,
        ),
        sourceLabel = formatAmmQuoteSource(quote, reserveVersionLabel),
        feeLabel = quote?.let { formatAmmQuoteFee(it, fallbackFeeLabel) } ?: fallbackFeeLabel,
        proofWindowLabel = formatAmmProofWindow(
            proofWindowId = pair.proof_window_id,
            previewableStatus = previewableStatus,
        ),
        freshnessLabel = formatAmmFreshness(
            reserveVersion = pair.reserve_version,
            updatedAt = pair.updated_at,
        ),
        priceImpactLabel = quote?.price_impact_bps?.takeIf { it.isNotBlank() }
            ?.let(::formatAmmBpsPercent)
            ?: quoteFallback,
        slippageLabel = quote?.slippage_bps?.takeIf { it.isNotBlank() }
            ?.let(::formatAmmBpsPercent)
            ?: quoteFallback,
        gasLabel = quote?.let { formatAmmPnodeGas(it, pair.base_chain) } ?: quoteFallback,
        quoteTtlLabel = quoteFreshness.ttl,
        quoteFreshnessLabel = quoteFreshness.state,
        addReason = when {
            // Pair status is checked before the quote error, so a closed pair reports its status
            // even when the AMM is also disabled.
            !previewableStatus -> "Disabled: pair status $status"
            isAmmFeatureDisabledQuoteError(quoteError) -> "Disabled: AMM proof window is closed"
            quoteFreshness.isFresh -> "Fresh quote loaded; preview requires base and quote amounts"
            else -> "LP add available; preview requires base and quote amounts"
        },
        removeReason = when {
            !previewableStatus -> "Disabled: pair status $status"
            // A position kept only for its unclaimed fees has no shares left to remove.
            position != null && !hasPositiveAmmAmount(position.lp_shares_base) ->
                "No LP shares left; unclaimed fees stay claimable"
            position != null && quoteFreshness.isFresh -> "Fresh quote loaded; preview requires LP share amount"
            position != null -> "Preview requires LP share amount"
            else -> "Requires active LP position"
        },
        claimFeesReason = when {
            !previewableStatus -> "Disabled: pair status $status"
            position == null -> "Requires active LP position"
            hasClaimable && quoteFreshness.isFresh -> "Fresh quote loaded; preview claimable fees first"
            hasClaimable -> "Fresh quote required before claim preview"
            else -> "No claimable fees loaded"
        },
        canAddLiquidity = previewableStatus && !isAmmFeatureDisabledQuoteError(quoteError),
        canRemoveLiquidity = previewableStatus && position != null && hasLpShares && quoteFreshness.isFresh,
        canClaimFees = previewableStatus && position != null && hasClaimable && quoteFreshness.isFresh,
        requiresQuotePreview = previewableStatus && !isAmmFeatureDisabledQuoteError(quoteError),
        requiresPositionForRemove = previewableStatus && position != null && hasLpShares && quoteFreshness.isFresh,
        requiresPositionForClaim = previewableStatus && position != null && hasClaimable && quoteFreshness.isFresh,
        lpSharesAmount = position?.lp_shares_base.orEmpty(),
    )
}

/**
 * A position with positive LP shares wins. A fees-only position is used only when none has shares.
 * A null pairId matches only positions whose pair_id is null.
 */
fun selectWalletAmmPosition(
    positions: List<AmmOperationResponse>,
    pairId: String?,
): AmmOperationResponse? =
    positions.firstOrNull { it.pair_id == pairId && hasPositiveAmmAmount(it.lp_shares_base) }
        ?: positions.firstOrNull { it.pair_id == pairId && it.hasUnclaimedAmmFees() }

fun AmmOperationResponse.hasUnclaimedAmmFees(): Boolean =
    hasPositiveAmmAmount(unclaimed_base_fee) || hasPositiveAmmAmount(unclaimed_quote_fee)

fun AmmOperationResponse.hasDeferredAmmFees(): Boolean =
    hasPositiveAmmAmount(deferred_base_fee) ||
        hasPositiveAmmAmount(deferred_quote_fee) ||
        hasPositiveAmmAmount(deferred_base_fee_base) ||
        hasPositiveAmmAmount(deferred_quote_fee_base)

/**
 * Only the text after the last ':' is compared, and without trimming. "x:exchange_trading_paused"
 * matches, but "x: exchange_trading_paused" does not. A message with no ':' is compared whole.
 */
internal fun Throwable.isExchangeTradingPaused(): Boolean =
    message?.substringAfterLast(':') == EXCHANGE_TRADING_PAUSED_ERROR

internal fun Throwable.isExchangeListingNotReady(): Boolean =
    message?.substringAfterLast(':') == EXCHANGE_LISTING_NOT_READY_ERROR

internal const val EXCHANGE_LISTING_NOT_READY_ERROR = "listing_not_ready"
internal const val EXCHANGE_TRADING_PAUSED_ERROR = "exchange_trading_paused"
private const val AMM_NOT_CONFIRMED_STATUS = "not confirmed: check the position before repeating"

/**
 * Null, blank, unparseable or non-positive text counts as no amount. For example, "0.00" is false.
 */
fun hasPositiveAmmAmount(value: String?): Boolean =
    runCatching { !value.isNullOrBlank() && BigDecimal(value).compareTo(BigDecimal.ZERO) > 0 }.getOrDefault(false)

internal fun Throwable.isPasswordRejection(): Boolean {
    val msg = message ?: return false
    // Either code is matched anywhere in the message, not only as the final segment.
    return "invalid_password" in msg || "password_not_set" in msg
}

/**
 * Accepts a decimal comma and a trailing '%'. For example, " 1,50% " becomes "1.5". Zero, negative
 * or unparseable input gives null.
 */
fun normalizePositiveDecimalInput(value: String): String? = runCatching {
    val normalized = value.trim().replace(',', '.').removeSuffix("%").trim()
    val amount = BigDecimal(normalized)
    amount.takeIf { it > BigDecimal.ZERO }?.stripTrailingZeros()?.toPlainString()
}.getOrNull()

fun calculateRemoveLpSharesBase(percentText: String, lpSharesBase: String): String? = runCatching {
    val percent = BigDecimal(percentText.trim().replace(',', '.').removeSuffix("%").trim())
    val total = BigDecimal(lpSharesBase)
    if (percent <= BigDecimal.ZERO || percent > BigDecimal("100") || total <= BigDecimal.ZERO) return null
    // With 12345 shares at 50%, this yields 6172, rounded down from 6172.5. The percent must lie
    // in (0, 100], and a result that truncates to 0 gives null.
    total.multiply(percent).divide(BigDecimal("100"), 0, RoundingMode.DOWN)
        .takeIf { it > BigDecimal.ZERO }
        ?.toPlainString()
}.getOrNull()

private fun formatAmmOperationStatus(label: String, response: AmmOperationResponse): String {
    val parts = listOfNotNull(
        response.status?.takeIf { it.isNotBlank() }?.let { "status=$it" },
        response.lp_shares_base?.takeIf { it.isNotBlank() }?.let { "lp=$it" },
        response.base_amount_base?.takeIf { it.isNotBlank() }?.let { "base=$it" },
        response.quote_amount_base?.takeIf { it.isNotBlank() }?.let { "quote=$it" },
        response.claimed_base_fee_base?.takeIf { it.isNotBlank() }?.let { "base_fee=$it" },
        response.claimed_quote_fee_base?.takeIf { it.isNotBlank() }?.let { "quote_fee=$it" },
        response.deferred_base_fee_base?.takeIf { it.isNotBlank() }?.let { "deferred_base_fee=$it" },
        response.deferred_quote_fee_base?.takeIf { it.isNotBlank() }?.let { "deferred_quote_fee=$it" },
        response.trading_state?.takeIf { it.isNotBlank() }?.let { "trading=$it" },
        response.pnode_gas_amount_base?.takeIf { it.isNotBlank() }?.let { "gas=$it" },
        response.reserve_version_after?.let { "reserve_after=$it" }
            ?: response.reserve_version?.let { "reserve=$it" },
    )
    // With no non-blank fields, the label reads "server response loaded". reserve_after takes
    // precedence over reserve.
    return "$label: ${parts.takeIf { it.isNotEmpty() }?.joinToString("; ") ?: "server response loaded"}"
}

private fun formatAmmAmount(value: String?): String =
    runCatching {
        // Null reads as zero. Values are cut toward zero at 8 places, so "1.123456789" becomes
        // "1.12345678". Unparseable text is returned unchanged, and blank text becomes "0".
        BigDecimal(value ?: "0")
            .setScale(8, RoundingMode.DOWN)
            .stripTrailingZeros()
            .toPlainString()
    }.getOrDefault(value?.takeIf { it.isNotBlank() } ?: "0")

private fun formatAmmBpsPercent(value: String): String =
    runCatching {
        // Basis points become a percent, so 25 gives "0.25%" and 30 gives "0.3%". Unparseable
        // input gives "0.00%".
        BigDecimal(value)
            .divide(BigDecimal("100"), 4, RoundingMode.HALF_UP)
            .stripTrailingZeros()
            .toPlainString() + "%"
    }.getOrDefault("0.00%")

private fun formatAmmFee(totalFeeBps: Int?, lpFeeShareBps: Int?): String {
    val parts = listOfNotNull(
        totalFeeBps?.let { "total ${formatAmmBpsPercent(it.toString())}" },
        lpFeeShareBps?.let { "LP share ${formatAmmBpsPercent(it.toString())}" },
    )
    return parts.takeIf { it.isNotEmpty() }?.joinToString(" / ") ?: "Quote preview required"
}

private fun formatAmmQuoteFee(quote: AmmSwapQuoteResponse, fallback: String): String {
    val amountLabel = quote.fee_amount?.takeIf { it.isNotBlank() }?.let { amount ->
        val asset = quote.fee_asset_code?.takeIf { it.isNotBlank() } ?: quote.from_asset_code.orEmpty()
        "${formatAmmAmount(amount)} $asset".trim()
    }
    val percentLabel = quote.fee_percent?.takeIf { it.isNotBlank() }?.let(::formatAmmPercent)
    val parts = listOfNotNull(amountLabel, percentLabel)
    return parts.takeIf { it.isNotEmpty() }?.joinToString(" / ") ?: fallback
}

/**
 * The input is already a percent, so it is only rounded and not divided by 100.
 */
private fun formatAmmPercent(value: String): String =
    runCatching {
        BigDecimal(value)
            .setScale(4, RoundingMode.HALF_UP)
            .stripTrailingZeros()
            .toPlainString() + "%"
    }.getOrDefault(value)

private fun formatAmmRoute(route: List<String>?, baseLabel: String, quoteLabel: String): String {
    val hops = route?.filter { it.isNotBlank() }.orEmpty()
    if (hops.isNotEmpty()) return hops.joinToString(" -> ")
    return "$baseLabel -> AMM pool -> $quoteLabel"
}

private fun formatAmmQuoteSource(quote: AmmSwapQuoteResponse?, reserveVersionLabel: String): String {
    val source = quote?.source?.takeIf { it.isNotBlank() } ?: "RaldeNor AMM v2"
    return "$source / $reserveVersionLabel"
}

private fun formatAmmPnodeGas(quote: AmmSwapQuoteResponse, fallbackChain: String?): String {
    // Gas is shown only when the flag is explicitly true. A null flag reads as not required.
    if (quote.pnode_gas_enabled != true) return "Not required"
    // The display amount is preferred. The base-unit amount is only a fallback and is formatted
    // the same way.
    val amount = quote.pnode_gas_amount.takeUnless { it.isNullOrBlank() }
        ?: quote.pnode_gas_amount_base.takeUnless { it.isNullOrBlank() }
        ?: "0"
    val asset = quote.pnode_gas_asset_code?.takeIf { it.isNotBlank() } ?: "PNODE"
    val chain = quote.pnode_gas_chain?.takeIf { it.isNotBlank() } ?: fallbackChain
    return "${formatAmmAmount(amount)} $asset-$chain"
}

private fun formatAmmQuoteFallback(
    quoteError: String?,
    previewableStatus: Boolean,
    status: String,
): String =
    normalizeAmmQuoteError(quoteError)?.let { code ->
        when (code) {
        "asset_disabled" -> "Swap is disabled for this asset pair"
        "amm_quote_unavailable" -> "AMM liquidity is not available for this pair yet"
        "http_403" -> "AMM proof window is closed"
        "amm_pair_unavailable" -> "AMM liquidity is not available for this pair yet"
        "swap_v2_disabled" -> "AMM proof window is closed"
        "amm_disabled" -> "AMM proof window is closed"
        else -> "Quote preview unavailable"
        }
    } ?: if (previewableStatus) "Live quote required" else "Disabled: pair status $status"

/**
 * An HTTP 403 on the quote is treated the same as the AMM being switched off.
 */
private fun isAmmFeatureDisabledQuoteError(quoteError: String?): Boolean =
    normalizeAmmQuoteError(quoteError) in setOf(
        "swap_v2_disabled",
        "amm_disabled",
        "http_403",
    )

private fun normalizeAmmQuoteError(quoteError: String?): String? {
    val raw = quoteError?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // "HTTP 403: AMM_DISABLED" becomes "amm_disabled". If the text ends in ':', the whole trimmed
    // message is used instead, lowercased.
    val code = raw.substringAfterLast(':').trim().ifBlank { raw }
    return code.lowercase()
}

private fun Response<*>.semanticErrorCode(): String? {
    // An error body can be read only once, and any read or JSON failure yields null. "code" is
    // preferred over "error", and a missing key gives blank and is skipped.
    val body = try { errorBody()?.string() } catch (e: Exception) { null } ?: return null
    return try {
        val json = JSONObject(body)
        json.optString("code").takeIf { it.isNotBlank() }
            ?: json.optString("error").takeIf { it.isNotBlank() }
    } catch (e: Exception) {
        null
    }
}

private fun formatAmmQuoteFreshness(
    expiresAt: Long?,
    quoteFallback: String,
    nowEpochSeconds: Long,
): AmmQuoteFreshness =
    expiresAt?.takeIf { it > 0 }?.let { expiresAt ->
        // Значения больше 10^10 считаются миллисекундами
        val expiresAtSeconds = if (expiresAt > 10_000_000_000L) expiresAt / 1_000 else expiresAt
        // With expiresAt 1000 and now 990, this gives "Fresh for 10s". When expiry equals now, the
        // quote reads "Expired 0s ago" and is not fresh.
        val remainingSeconds = expiresAtSeconds - nowEpochSeconds
        if (remainingSeconds > 0) {
            AmmQuoteFreshness(
                ttl = "Fresh for ${remainingSeconds}s",
                state = "Fresh quote from server",
                isFresh = true,
            )
        } else {
            AmmQuoteFreshness(
                ttl = "Expired ${-remainingSeconds}s ago",
                state = "Stale quote; refresh required",
                isFresh = false,
            )
        }
    } ?: AmmQuoteFreshness(
        ttl = quoteFallback,
        state = quoteFallback,
        isFresh = false,
    )

private fun formatAmmProofWindow(proofWindowId: String?, previewableStatus: Boolean): String =
    proofWindowId?.takeIf { it.isNotBlank() }
        ?: if (previewableStatus) "Proof window not named" else "No proof window"

private fun formatAmmFreshness(reserveVersion: Long?, updatedAt: String?): String {
    val parts = listOfNotNull(
        reserveVersion?.let { "reserve v$it" },
        updatedAt?.takeIf { it.isNotBlank() }?.let { "updated $it" },
    )
    return parts.takeIf { it.isNotEmpty() }?.joinToString(" / ") ?: "Live pair not loaded"
}
