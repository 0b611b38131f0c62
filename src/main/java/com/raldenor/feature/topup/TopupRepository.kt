/*
 * Declares the top-up repository contract and helpers that turn network responses into domain
 * values. A failed Retrofit response becomes a TopupApiException built from its error body, where
 * parseTopupErrorCode reads a quoted "code" field first and falls back to "error". toInvoice maps
 * an intent response to TopupInvoice, converting atomic units with atomicToToken and defaulting a
 * null or blank status to "pending".
 */
package com.raldenor.feature.topup

import com.raldenor.core.network.model.marketplace.CryptoTopupIntentResponse
import java.math.BigDecimal
import java.math.RoundingMode
import retrofit2.Response

interface TopupRepository {
    suspend fun loadBalanceUsd(): BigDecimal
    suspend fun loadConfig(): TopupContracts?

    @Throws(TopupApiException::class)
    suspend fun createIntent(
        method: TopupMethod,
        amountUsd: BigDecimal,
        walletAddress: String,
        idempotencyKey: String,
    ): TopupInvoice

    @Throws(TopupApiException::class)
    suspend fun claimTopup(intentId: String, txHash: String): TopupStatusResult

    @Throws(TopupApiException::class)
    suspend fun getTopupStatus(intentId: String): TopupStatusResult
}

/**
 * runCatching turns a failed body read into a null code rather than a second exception, while the
 * HTTP status from code() is kept either way.
 */
internal fun Response<*>.toTopupApiException(): TopupApiException {
    val body = runCatching { errorBody()?.string() }.getOrNull()
    return TopupApiException(code = parseTopupErrorCode(body), httpStatus = code())
}

private val ERROR_CODE = Regex("\"code\"\\s*:\\s*\"([a-z0-9_]+)\"")
private val ERROR_FIELD = Regex("\"error\"\\s*:\\s*\"([a-z0-9_]+)\"")

/**
 * Returns null for a null or blank body, or when neither pattern matches. If both fields are
 * present, "code" wins. The patterns accept only lowercase letters, digits and underscores.
 */
fun parseTopupErrorCode(body: String?): String? {
    if (body.isNullOrBlank()) return null
    ERROR_CODE.find(body)?.let { return it.groupValues[1] }
    return ERROR_FIELD.find(body)?.groupValues?.get(1)
}

@Throws(TopupApiException::class)
fun CryptoTopupIntentResponse.toInvoice(): TopupInvoice =
    TopupInvoice(
        intentId = intentId,
        method = method,
        chainId = chainId,
        tokenContract = tokenContract,
        receiverWallet = receiverWallet,
        fromWallet = fromWallet,
        amountUsd = amountUsd,
        amountToken = atomicToToken(amountAtomic, tokenDecimals),
        paymentUri = paymentUri,
        expiresAt = expiresAt,
        status = status?.lowercase()?.takeIf { it.isNotBlank() } ?: "pending",
        replayed = replayed,
    )

@Throws(TopupApiException::class)
fun atomicToToken(amountAtomic: String, decimals: Int): BigDecimal {
    // `toBigIntegerOrNull()` rejects values such as `"12.5"`, `"12abc"` and `""`;
    // those surface as a `TopupApiException`. `BigDecimal(unscaled, scale)` then
    // scales the atomic units by `decimals` and `stripTrailingZeros()` keeps the
    // token amount free of trailing zeros.
    val parsed = amountAtomic.trim().toBigIntegerOrNull()
        ?: throw TopupApiException(code = "invalid_invoice_amount", httpStatus = 200)
    // A value outside this range throws IllegalArgumentException rather than TopupApiException.
    require(decimals in 0..36) { "token decimals out of range" }
    // For example, "100000000" with 6 decimals strips to 1E+2 (scale -2), and the setScale call
    // returns it as 100.
    return BigDecimal(parsed, decimals).stripTrailingZeros().let { value ->
        // BigDecimal.stripTrailingZeros() leaves a negative scale for whole-number values
        // we want to bring back to 0 dp.
        if (value.scale() < 0) value.setScale(0, RoundingMode.UNNECESSARY) else value
    }
}
