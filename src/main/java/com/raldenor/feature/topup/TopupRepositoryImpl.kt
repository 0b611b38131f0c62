/*
 * Wraps the cabinet API calls for crypto top-ups. It reads the server's top-up config into
 * TopupContracts, reads the account balance, creates a payment intent, claims it with a
 * transaction hash, and polls its status. Config and balance reads turn failures into null or
 * zero. The intent, claim and status calls throw TopupApiException instead. No state is kept
 * between calls; claim and status take the intent id as input.
 */
package com.raldenor.feature.topup

import com.raldenor.core.network.api.CabinetApi
import com.raldenor.core.network.model.marketplace.CryptoTopupClaimRequest
import com.raldenor.core.network.model.marketplace.CryptoTopupIntentRequest
import java.math.BigDecimal
import java.math.RoundingMode
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TopupRepositoryImpl @Inject constructor(
    private val cabinetApi: CabinetApi
) : TopupRepository {

    /**
     * Returns null on a non-2xx response or an empty body. Token rows match by symbol ignoring
     * case, and only the first active row for each symbol is used.
     */
    override suspend fun loadConfig(): TopupContracts? {
        val response = cabinetApi.getCryptoTopupConfig()
        if (!response.isSuccessful) return null
        val config = response.body() ?: return null

        val usdtToken = config.tokens.firstOrNull {
            it.symbol.equals("USDT", ignoreCase = true) && it.isActive
        }
        // The fallback applies only when no active USDT row exists; an active row with a blank
        // contract keeps the blank string.
        val usdtContract = usdtToken?.contract ?: USDT_BEP20_CONTRACT

        val pnodeToken = config.tokens.firstOrNull {
            it.symbol.equals("PNODE", ignoreCase = true) && it.isActive
        }
        val pnodeContract = pnodeToken?.contract ?: PNODE_BEP20_CONTRACT
        // A missing or unparseable price becomes zero here, while extra tokens get null for such
        // prices.
        val pnodeUsd = pnodeToken?.priceUsd?.let { runCatching { BigDecimal(it) }.getOrNull() } ?: BigDecimal.ZERO

        val bnbToken = config.tokens.firstOrNull {
            it.symbol.equals("BNB", ignoreCase = true) && it.isActive
        }
        val bnbUsd = bnbToken?.priceUsd?.let { runCatching { BigDecimal(it) }.getOrNull() } ?: BigDecimal.ZERO
        // A missing, unparseable, zero or negative minimum becomes null. For example, "0" gives
        // null and "25.5" gives 25.5.
        val investmentMin = config.investmentMinimumUsd
            ?.let { runCatching { BigDecimal(it) }.getOrNull() }
            ?.takeIf { it > BigDecimal.ZERO }
        val minTopup = config.minTopupUsd
            ?.let { runCatching { BigDecimal(it) }.getOrNull() }
            ?.takeIf { it > BigDecimal.ZERO }

        // Extra tokens skip the three symbols handled above, so those are never listed twice. They
        // also need a non-blank contract, and their symbols are uppercased, so "busd" becomes
        // "BUSD".
        val knownSymbols = setOf("USDT", "PNODE", "BNB")
        val extraTokens = config.tokens
            .filter { it.isActive && it.symbol.isNotBlank() && it.contract.isNotBlank() }
            .filter { it.symbol.uppercase() !in knownSymbols }
            .map { row ->
                TopupTokenInfo(
                    symbol = row.symbol.uppercase(),
                    contract = row.contract,
                    decimals = row.decimals,
                    priceUsd = row.priceUsd
                        ?.let { runCatching { BigDecimal(it) }.getOrNull() }
                        ?.takeIf { it > BigDecimal.ZERO }
                )
            }

        return TopupContracts(
            bscChainId = config.chainId,
            receiverWallet = config.receiverWallet,
            usdtContract = usdtContract,
            pnodeContract = pnodeContract,
            pnodePriceUsd = pnodeUsd,
            bnbPriceUsd = bnbUsd,
            minConfirmations = config.minConfirmations,
            explorerTxBaseUrl = config.explorerTxBaseUrl,
            investmentMinimumUsd = investmentMin,
            minTopupUsd = minTopup,
            extraTokens = extraTokens
        )
    }

    /**
     * A failed call or empty body yields zero, which looks the same to callers as a real zero
     * balance.
     */
    override suspend fun loadBalanceUsd(): BigDecimal {
        val response = cabinetApi.getBillingInfo()
        if (!response.isSuccessful) return BigDecimal.ZERO
        val dto = response.body() ?: return BigDecimal.ZERO
        return BigDecimal.valueOf(dto.balance)
    }

    override suspend fun createIntent(
        method: TopupMethod,
        amountUsd: BigDecimal,
        walletAddress: String,
        idempotencyKey: String
    ): TopupInvoice {
        // Rounds to cents half-up, so 10.005 becomes 10.01 and 10.004 becomes 10.00. toPlainString
        // keeps the amount out of exponent notation.
        val usd = amountUsd.setScale(2, RoundingMode.HALF_UP)
        val response = cabinetApi.createCryptoTopupIntent(
            CryptoTopupIntentRequest(
                method = method.name.lowercase(),
                amountUsd = usd.toPlainString(),
                walletAddress = walletAddress,
                idempotencyKey = idempotencyKey
            )
        )
        // Non-2xx responses become exceptions through toTopupApiException. A 2xx response with no
        // body throws with a null first argument and the HTTP status code.
        if (!response.isSuccessful) throw response.toTopupApiException()
        val dto = response.body() ?: throw TopupApiException(null, response.code())
        return dto.toInvoice()
    }

    /**
     * Fails the same way as createIntent, and maps the same four status fields as getTopupStatus.
     */
    override suspend fun claimTopup(intentId: String, txHash: String): TopupStatusResult {
        val response = cabinetApi.claimCryptoTopup(
            CryptoTopupClaimRequest(intentId = intentId, txHash = txHash)
        )
        if (!response.isSuccessful) throw response.toTopupApiException()
        val dto = response.body() ?: throw TopupApiException(null, response.code())
        return TopupStatusResult(
            status = dto.status,
            confirmations = dto.confirmations,
            txHash = dto.txHash,
            errorMessage = dto.errorMessage
        )
    }

    override suspend fun getTopupStatus(intentId: String): TopupStatusResult {
        val response = cabinetApi.getCryptoTopupStatus(intentId)
        if (!response.isSuccessful) throw response.toTopupApiException()
        val dto = response.body() ?: throw TopupApiException(null, response.code())
        return TopupStatusResult(
            status = dto.status,
            confirmations = dto.confirmations,
            txHash = dto.txHash,
            errorMessage = dto.errorMessage
        )
    }

    companion object {
        // Fallback token contracts used when the server config lists no active token for the symbol
        private const val USDT_BEP20_CONTRACT = "0x55d398326f99059fF775485246999027B3197955"
        private const val PNODE_BEP20_CONTRACT = "0x646FcC4b0F508F53A4556d3d35DB07c83c1A9344"
    }

}
