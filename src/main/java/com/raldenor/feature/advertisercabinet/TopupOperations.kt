/*
 * Wraps the cabinet API's crypto top-up calls. createTopupTx registers an intent and returns its
 * id. claimTopup and getTopupStatus need that id to report progress, so creation must come first.
 * Every call throws a plain Exception on an unsuccessful response or an empty body, so callers
 * must catch it.
 */
package com.raldenor.feature.advertisercabinet

import com.raldenor.core.network.api.CabinetApi
import com.raldenor.core.network.model.marketplace.CryptoTopupClaimRequest
import com.raldenor.core.network.model.marketplace.CryptoTopupIntentRequest
import java.math.BigDecimal
import java.math.RoundingMode

class TopupOperations(private val cabinetApi: CabinetApi) {

    suspend fun createTopupTx(
        method: TopupMethod,
        amountUsd: BigDecimal,
        walletAddress: String,
        contracts: AdvertiserContracts
    ): TopupTxResult {
        // Rounds to cents, so 10.005 becomes 10.01 and 7 becomes 7.00. This same value is sent to
        // the server and returned as creditedUsd.
        val normalizedUsd = amountUsd.setScale(2, RoundingMode.HALF_UP)

        // Maps the enum to the lowercase string that the request carries.
        val methodStr = when (method) {
            TopupMethod.USDT -> "usdt"
            TopupMethod.PNODE -> "pnode"
        }

        val response = cabinetApi.createCryptoTopupIntent(
            CryptoTopupIntentRequest(
                method = methodStr,
                amountUsd = normalizedUsd.toPlainString(),
                walletAddress = walletAddress
            )
        )

        // Retrofit counts only codes 200–299 as successful; any other code aborts with that code
        // in the message.
        if (!response.isSuccessful) {
            throw Exception("Failed to create crypto topup intent: ${response.code()}")
        }

        val body = response.body() ?: throw Exception("Empty response from server")

        // Only the intent id and payment URI come from the server here; the hash and explorer link
        // are left empty.
        return TopupTxResult(
            intentId = body.intentId,
            txHash = "",
            txExplorerUrl = "",
            creditedUsd = normalizedUsd,
            paymentUri = body.paymentUri
        )
    }

    suspend fun claimTopup(
        intentId: String,
        txHash: String
    ): TopupStatusResult {
        // Submits the transaction hash against the intent; the result has the same shape as a
        // status poll.
        val response = cabinetApi.claimCryptoTopup(
            CryptoTopupClaimRequest(
                intentId = intentId,
                txHash = txHash
            )
        )

        if (!response.isSuccessful) {
            throw Exception("Failed to claim topup: ${response.code()}")
        }

        val body = response.body() ?: throw Exception("Empty response from server")

        return TopupStatusResult(
            status = body.status,
            confirmations = body.confirmations,
            txHash = body.txHash,
            errorMessage = body.errorMessage
        )
    }

    /**
     * Reads the intent's current status without submitting anything, which suits repeated polling.
     */
    suspend fun getTopupStatus(
        intentId: String
    ): TopupStatusResult {
        val response = cabinetApi.getCryptoTopupStatus(intentId)

        if (!response.isSuccessful) {
            throw Exception("Failed to get topup status: ${response.code()}")
        }

        val body = response.body() ?: throw Exception("Empty response from server")

        return TopupStatusResult(
            status = body.status,
            confirmations = body.confirmations,
            txHash = body.txHash,
            errorMessage = body.errorMessage
        )
    }
}
