/*
 * Declares the investor cabinet's suspend operations: dashboard, pricing and earnings reads,
 * buying, renewing and upgrading positions, a market for listing and buying positions,
 * withdrawals, reinvest settings, wallet address changes and premium entitlements. Every method
 * wraps its outcome in a Result, so callers branch on success or failure rather than on the return
 * type. Buying a position and withdrawing each have a preview method next to them. buyPosition,
 * createListing, buyListing, upgradePosition and withdraw each take an idempotencyKey.
 */
package com.raldenor.core.data.repository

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
import com.raldenor.core.network.model.response.investor.PremiumBuyResponse
import com.raldenor.core.network.model.response.investor.PremiumEntitlementsResponse
import com.raldenor.core.network.model.response.investor.ReinvestSettingsResponse
import com.raldenor.core.network.model.response.investor.WalletStatusResponse
import com.raldenor.core.network.model.response.investor.WithdrawConfigDto
import com.raldenor.core.network.model.response.investor.WithdrawPreviewDto

/**
 * The defaults declared here (30 days, "30d", limit 20, offset 0) hold for every implementation,
 * because a Kotlin override cannot declare its own default values.
 */
interface InvestorCabinetRepository {
    suspend fun getDashboard(): Result<InvestorDashboardResponse>
    suspend fun getPricing(): Result<InvestorPricingResponse>
    suspend fun getEarningsHistory(days: Int = 30): Result<List<DailyEarningDto>>
    suspend fun getEarningsChart(period: String = "30d"): Result<InvestorEarningsChartResponse>
    suspend fun previewBuyPosition(
        sharePercent: Double,
        durationYears: Int,
        paymentCurrency: String,
    ): Result<BuyPositionPreview>
    /**
     * maxPaymentAmount and maxPnodeGasBase are strings, the same form as the preview's
     * paymentAmount and gasAmountBase, so quoted values can be passed on unchanged as upper
     * bounds.
     */
    suspend fun buyPosition(
        sharePercent: Double,
        durationYears: Int,
        paymentCurrency: String,
        idempotencyKey: String,
        maxPaymentAmount: String,
        maxPnodeGasBase: String,
    ): Result<BuyPositionReceipt>
    suspend fun claimTopup(txHash: String, currency: String): Result<ClaimTopupResponse>
    suspend fun getTopupConfig(): Result<InvestorTopupConfigResponse>
    /**
     * This method, getMyPurchases and getMyMarketListings all return MarketListingResponse lists,
     * so one listing model is shared by all three queries.
     */
    suspend fun getMarketListings(): Result<List<MarketListingResponse>>
    suspend fun getMyPurchases(): Result<List<MarketListingResponse>>
    suspend fun createListing(
        positionId: String,
        priceUsd: Double,
        currency: String,
        idempotencyKey: String,
    ): Result<MarketListingResponse>
    /**
     * buyListing and cancelListing return Result<Unit>, so any changed listing state must be read
     * back through the listing queries.
     */
    suspend fun buyListing(listingId: String, paymentCurrency: String, idempotencyKey: String): Result<Unit>
    suspend fun cancelListing(listingId: String): Result<Unit>
    suspend fun getMyMarketListings(): Result<List<MarketListingResponse>>
    suspend fun getMarketPriceHint(positionId: String): Result<MarketPriceHintResponse>
    suspend fun getROI(): Result<InvestorROIResponse>
    suspend fun getSourceBreakdown(): Result<InvestorSourceBreakdownResponse>
    suspend fun getSourceEarningsHistory(sourceId: Int, days: Int = 30): Result<List<DailyEarningDto>>
    /**
     * sourceId defaults to null, which leaves the source unspecified; the report arrives as an
     * InvestorExportPayload of file name, MIME type and bytes.
     */
    suspend fun exportEarningsReport(period: String, sourceId: Int? = null): Result<InvestorExportPayload>
    suspend fun getNativeTokenBalances(): Result<InvestorNativeTokensResponse>
    suspend fun claimNativeTokenRewards(blockchainId: String): Result<NativeTokenClaimResultDto>
    /**
     * Unlike upgradePosition, this takes no idempotencyKey and returns the resulting
     * InvestorPositionDto rather than Unit.
     */
    suspend fun renewPosition(
        positionId: String,
        durationYears: Int,
        paymentCurrency: String,
    ): Result<InvestorPositionDto>
    suspend fun upgradePosition(
        positionId: String,
        additionalSharePercent: Double,
        paymentCurrency: String,
        idempotencyKey: String,
    ): Result<Unit>
    suspend fun getWithdrawConfig(): Result<WithdrawConfigDto>
    /**
     * Takes the same currency and amount as withdraw; amounts here are Doubles, whereas
     * buyPosition's caps are strings.
     */
    suspend fun previewWithdrawal(currency: String, amount: Double): Result<WithdrawPreviewDto>
    suspend fun withdraw(
        currency: String,
        amount: Double,
        toAddress: String,
        idempotencyKey: String,
    ): Result<Unit>
    /**
     * Paged with limit and offset, defaulting to the first 20 entries.
     */
    suspend fun getWithdrawalHistory(limit: Int = 20, offset: Int = 0): Result<List<InvestorWithdrawalDto>>
    suspend fun getReinvestSettings(): Result<ReinvestSettingsResponse>
    /**
     * Returns the settings as a ReinvestSettingsResponse, the same type that getReinvestSettings
     * reads.
     */
    suspend fun updateReinvestSettings(
        enabled: Boolean,
        reinvestPercent: Int,
        minThresholdUsd: Double,
        targetYears: Int,
    ): Result<ReinvestSettingsResponse>
    suspend fun getWalletStatus(): Result<WalletStatusResponse>
    suspend fun requestWalletChange(newAddress: String): Result<Unit>
    suspend fun cancelWalletChange(): Result<Unit>
    suspend fun getPremiumEntitlements(): Result<PremiumEntitlementsResponse>
    suspend fun buyPremiumPnode(
        entitlementId: String,
        usdAmount: Double,
    ): Result<PremiumBuyResponse>
}
