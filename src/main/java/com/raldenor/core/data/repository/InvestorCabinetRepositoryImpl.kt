package com.raldenor.core.data.repository

import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.idempotency.MutationReply
import com.raldenor.core.network.api.InvestorCabinetApi
import com.raldenor.core.network.model.request.investor.BuyListingRequest
import com.raldenor.core.network.model.request.investor.BuyPositionPreviewRequest
import com.raldenor.core.network.model.request.investor.BuyPositionRequest
import com.raldenor.core.network.model.request.investor.ClaimTopupRequest
import com.raldenor.core.network.model.request.investor.CreateListingRequest
import com.raldenor.core.network.model.request.investor.ReinvestSettingsRequest
import com.raldenor.core.network.model.request.investor.UpgradePositionRequest
import com.raldenor.core.network.model.request.investor.WalletChangeRequest
import com.raldenor.core.network.model.request.investor.WithdrawPreviewRequest
import com.raldenor.core.network.model.request.investor.WithdrawRequest
import com.raldenor.core.network.model.response.investor.ClaimTopupResponse
import com.raldenor.core.network.model.response.investor.DailyEarningDto
import com.raldenor.core.network.model.response.investor.InvestorDashboardResponse
import com.raldenor.core.network.model.response.investor.InvestorEarningsChartResponse
import com.raldenor.core.network.model.response.investor.InvestorNativeTokensResponse
import com.raldenor.core.network.model.response.investor.InvestorPositionDto
import com.raldenor.core.network.model.response.investor.InvestorPricingResponse
import com.raldenor.core.network.model.response.investor.InvestorROIResponse
import com.raldenor.core.network.model.response.investor.InvestorSourceBreakdownResponse
import com.raldenor.core.network.model.response.investor.InvestorTopupConfigResponse
import com.raldenor.core.network.model.response.investor.InvestorWithdrawalDto
import com.raldenor.core.network.model.response.investor.MarketListingResponse
import com.raldenor.core.network.model.response.investor.MarketPriceHintResponse
import com.raldenor.core.network.model.response.investor.NativeTokenClaimResultDto
import com.raldenor.core.network.model.response.investor.PremiumBuyRequest
import com.raldenor.core.network.model.response.investor.PremiumBuyResponse
import com.raldenor.core.network.model.response.investor.PremiumEntitlementsResponse
import com.raldenor.core.network.model.response.investor.ReinvestSettingsResponse
import com.raldenor.core.network.model.response.investor.RenewPositionRequest
import com.raldenor.core.network.model.response.investor.WalletStatusResponse
import com.raldenor.core.network.model.response.investor.WithdrawConfigDto
import com.raldenor.core.network.model.response.investor.WithdrawPreviewDto
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject
import retrofit2.Response

/**
 * InvestorCabinetRepository over InvestorCabinetApi. Reads fail with the server's error code;
 * mutations that carry an idempotency key go through MutationOutcome, so a reply that leaves the
 * outcome open fails with OperationOutcomeUnknownException.
 */
@Singleton
class InvestorCabinetRepositoryImpl @Inject constructor(
    private val api: InvestorCabinetApi,
) : InvestorCabinetRepository {

    override suspend fun getDashboard(): Result<InvestorDashboardResponse> = read { api.getDashboard() }

    override suspend fun getPricing(): Result<InvestorPricingResponse> = read { api.getPricing() }

    override suspend fun getEarningsHistory(days: Int): Result<List<DailyEarningDto>> =
        read { api.getEarningsHistory(days) }

    override suspend fun getEarningsChart(period: String): Result<InvestorEarningsChartResponse> =
        read { api.getEarningsChart(period) }

    override suspend fun previewBuyPosition(
        sharePercent: Double,
        durationYears: Int,
        paymentCurrency: String,
    ): Result<BuyPositionPreview> = resultOf {
        val response = api.previewBuyPosition(BuyPositionPreviewRequest(sharePercent, durationYears, paymentCurrency))
        if (!response.isSuccessful) throw refused(response.errorBody()?.string(), response.code())
        val body = response.body() ?: throw Exception("investor_buy_preview_unavailable")
        body.toDomain(sharePercent, durationYears, paymentCurrency)
    }

    override suspend fun buyPosition(
        sharePercent: Double,
        durationYears: Int,
        paymentCurrency: String,
        idempotencyKey: String,
        maxPaymentAmount: String,
        maxPnodeGasBase: String,
    ): Result<BuyPositionReceipt> = resultOf {
        val reply = MutationOutcome.send(PURCHASE_AMBIGUOUS_REJECTIONS) {
            api.buyPosition(
                BuyPositionRequest(
                    sharePercent = sharePercent,
                    durationYears = durationYears,
                    paymentCurrency = paymentCurrency,
                    idempotencyKey = idempotencyKey,
                    maxPaymentAmount = maxPaymentAmount.ifBlank { null },
                    maxPnodeGasBase = maxPnodeGasBase.ifBlank { null },
                ),
            )
        }
        if (!reply.isSuccessful) throw refused(reply.errorText, reply.status)
        val body = reply.body()
        val purchase = body?.purchase
        BuyPositionReceipt(
            positionId = body?.id.orEmpty(),
            paymentCurrency = purchase?.paymentCurrency?.takeIf { it.isNotBlank() } ?: paymentCurrency,
            paymentAmount = purchase?.paymentAmount.orEmpty(),
            gasAmount = if (purchase?.pnodeGasEnabled == true) purchase.pnodeGasAmount.orEmpty() else "",
        )
    }

    override suspend fun claimTopup(txHash: String, currency: String): Result<ClaimTopupResponse> =
        read { api.claimTopup(ClaimTopupRequest(txHash, currency)) }

    override suspend fun getTopupConfig(): Result<InvestorTopupConfigResponse> = read { api.getTopupConfig() }

    override suspend fun getMarketListings(): Result<List<MarketListingResponse>> = read { api.getMarketListings() }

    override suspend fun getMyPurchases(): Result<List<MarketListingResponse>> = read { api.getMyPurchases() }

    override suspend fun createListing(
        positionId: String,
        priceUsd: Double,
        currency: String,
        idempotencyKey: String,
    ): Result<MarketListingResponse> = resultOf {
        val reply = MutationOutcome.send {
            api.createListing(CreateListingRequest(positionId, priceUsd, currency, idempotencyKey))
        }
        reply.checked().body() ?: throw Exception("investor_listing_empty_response")
    }

    override suspend fun buyListing(listingId: String, paymentCurrency: String, idempotencyKey: String): Result<Unit> =
        resultOf {
            MutationOutcome.send { api.buyListing(listingId, BuyListingRequest(paymentCurrency, idempotencyKey)) }.checked()
            Unit
        }

    override suspend fun cancelListing(listingId: String): Result<Unit> = write { api.cancelListing(listingId) }

    override suspend fun getMyMarketListings(): Result<List<MarketListingResponse>> = read { api.getMyMarketListings() }

    override suspend fun getMarketPriceHint(positionId: String): Result<MarketPriceHintResponse> =
        read { api.getMarketPriceHint(positionId) }

    override suspend fun getROI(): Result<InvestorROIResponse> = read { api.getROI() }

    override suspend fun getSourceBreakdown(): Result<InvestorSourceBreakdownResponse> = read { api.getSourceBreakdown() }

    override suspend fun getSourceEarningsHistory(sourceId: Int, days: Int): Result<List<DailyEarningDto>> =
        read { api.getSourceEarningsHistory(sourceId, days) }

    override suspend fun exportEarningsReport(period: String, sourceId: Int?): Result<InvestorExportPayload> = resultOf {
        val response = api.exportEarningsReport(period, sourceId)
        if (!response.isSuccessful) throw Exception(errorCode(response.errorBody()?.string(), response.code()))
        val body = response.body() ?: throw Exception("investor_export_empty")
        // The file name comes from Content-Disposition when the server sends one.
        val fileName = response.headers()["Content-Disposition"]
            ?.substringAfter("filename=", "")
            ?.trim('"', ' ', ';')
            ?.takeIf { it.isNotBlank() }
            ?: "investor_report_$period.csv"
        InvestorExportPayload(
            fileName = fileName,
            mimeType = body.contentType()?.toString()?.substringBefore(';') ?: "text/csv",
            bytes = body.use { it.bytes() },
        )
    }

    override suspend fun getNativeTokenBalances(): Result<InvestorNativeTokensResponse> =
        read { api.getNativeTokenBalances() }

    override suspend fun claimNativeTokenRewards(blockchainId: String): Result<NativeTokenClaimResultDto> =
        read { api.claimNativeTokenRewards(blockchainId) }

    override suspend fun renewPosition(
        positionId: String,
        durationYears: Int,
        paymentCurrency: String,
    ): Result<InvestorPositionDto> = read { api.renewPosition(RenewPositionRequest(positionId, durationYears, paymentCurrency)) }

    override suspend fun upgradePosition(
        positionId: String,
        additionalSharePercent: Double,
        paymentCurrency: String,
        idempotencyKey: String,
    ): Result<Unit> = resultOf {
        MutationOutcome.send {
            api.upgradePosition(UpgradePositionRequest(positionId, additionalSharePercent, paymentCurrency, idempotencyKey))
        }.checked()
        Unit
    }

    override suspend fun getWithdrawConfig(): Result<WithdrawConfigDto> = read { api.getWithdrawConfig() }

    override suspend fun previewWithdrawal(currency: String, amount: Double): Result<WithdrawPreviewDto> =
        read { api.previewWithdrawal(WithdrawPreviewRequest(currency, amount)) }

    override suspend fun withdraw(
        currency: String,
        amount: Double,
        toAddress: String,
        idempotencyKey: String,
    ): Result<Unit> = resultOf {
        MutationOutcome.send {
            api.withdraw(request = WithdrawRequest(currency, amount, toAddress, idempotencyKey))
        }.checked()
        Unit
    }

    override suspend fun getWithdrawalHistory(limit: Int, offset: Int): Result<List<InvestorWithdrawalDto>> =
        read { api.getWithdrawalHistory(limit, offset) }.map { it.withdrawals }

    override suspend fun getReinvestSettings(): Result<ReinvestSettingsResponse> = read { api.getReinvestSettings() }

    override suspend fun updateReinvestSettings(
        enabled: Boolean,
        reinvestPercent: Int,
        minThresholdUsd: Double,
        targetYears: Int,
    ): Result<ReinvestSettingsResponse> =
        read { api.updateReinvestSettings(ReinvestSettingsRequest(enabled, reinvestPercent, minThresholdUsd, targetYears)) }

    override suspend fun getWalletStatus(): Result<WalletStatusResponse> = read { api.getWalletStatus() }

    override suspend fun requestWalletChange(newAddress: String): Result<Unit> =
        write { api.requestWalletChange(WalletChangeRequest(newAddress)) }

    override suspend fun cancelWalletChange(): Result<Unit> = write { api.cancelWalletChange() }

    override suspend fun getPremiumEntitlements(): Result<PremiumEntitlementsResponse> =
        read { api.getPremiumEntitlements() }

    override suspend fun buyPremiumPnode(entitlementId: String, usdAmount: Double): Result<PremiumBuyResponse> =
        read { api.buyPremiumPnode(entitlementId, PremiumBuyRequest(usdAmount)) }

    /** A 2xx reply with a body succeeds; anything else fails with the server's error code. */
    private suspend inline fun <T> read(crossinline call: suspend () -> Response<T>): Result<T> = resultOf {
        val response = call()
        if (!response.isSuccessful) throw Exception(errorCode(response.errorBody()?.string(), response.code()))
        response.body() ?: throw Exception("empty_response")
    }

    /** Like read, for calls whose reply carries no body. */
    private suspend inline fun write(crossinline call: suspend () -> Response<Unit>): Result<Unit> = resultOf {
        val response = call()
        if (!response.isSuccessful) throw Exception(errorCode(response.errorBody()?.string(), response.code()))
        Unit
    }

    private fun <T> MutationReply<T>.checked(): MutationReply<T> {
        if (!isSuccessful) throw refused(errorText, status)
        return this
    }

    private fun refused(body: String?, status: Int): InvestorPurchaseRefusedException {
        val code = errorCode(body, status)
        val message = runCatching { JSONObject(body.orEmpty()).optString("message") }.getOrNull()
        return InvestorPurchaseRefusedException(code, message?.takeIf { it.isNotBlank() } ?: code)
    }

    /** The body's "code", then "error", then "error:<status>". */
    private fun errorCode(body: String?, status: Int): String =
        MutationOutcome.errorCode(body).ifBlank { "error:$status" }

    private inline fun <T> resultOf(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
