/*
 * Gathers advertiser cabinet data and campaign lists from the cabinet API, the token price API and
 * the marketplace repository, and forwards campaign and top-up actions to helper objects. Reads
 * absorb ordinary failures and fall back to a cached price, null or empty lists, while coroutine
 * cancellation is rethrown. loadCabinetData refreshes the stored token price first, then passes it
 * with the other fetched data to AdvertiserAnalyticsHelper.buildData. The campaign and top-up
 * helpers are built lazily on first use, both with the same cabinetApi.
 */
package com.raldenor.feature.advertisercabinet

import android.content.Context
import com.raldenor.core.network.api.CabinetApi
import com.raldenor.core.network.api.TokenPriceApi
import com.raldenor.core.network.model.marketplace.CryptoTopupConfigResponse
import com.raldenor.domain.marketplace.repository.MarketplaceRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Being a singleton, the one instance keeps cachedPnodePriceUsd between calls, so a failed price
 * fetch reuses the last price obtained.
 */
@Singleton
class AdvertiserCabinetRepositoryImpl @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val marketplaceRepository: MarketplaceRepository,
    private val cabinetApi: CabinetApi,
    private val tokenPriceApi: TokenPriceApi,
) : AdvertiserCabinetRepository {

    private val campaignOps by lazy { CampaignOperations(appContext, cabinetApi) }
    private val topupOps by lazy { TopupOperations(cabinetApi) }
    private var cachedPnodePriceUsd: BigDecimal = BigDecimal("0.042")
    private val analyticsHelper = AdvertiserAnalyticsHelper()

    /**
     * Returns the cached price whenever the request throws, returns an error code or sends no
     * parseable price; for example, a priceUsd of "abc" becomes null from toBigDecimalOrNull, so
     * the cached value is used.
     */
    private suspend fun fetchTokenPrice(): BigDecimal {
        return try {
            val resp = tokenPriceApi.getTokenPrice()
            if (resp.isSuccessful) {
                resp.body()?.priceUsd?.toBigDecimalOrNull() ?: cachedPnodePriceUsd
            } else cachedPnodePriceUsd
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) { cachedPnodePriceUsd }
    }

    private suspend fun fetchCryptoTopupConfig(): CryptoTopupConfigResponse? {
        return try {
            val resp = cabinetApi.getCryptoTopupConfig()
            if (resp.isSuccessful) resp.body() else null
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) { null }
    }

    /**
     * Calls run one after another, and the price is stored first so buildData gets the fresh or
     * cached value. Failed results become null or empty lists instead of exceptions.
     */
    override suspend fun loadCabinetData(): AdvertiserCabinetData {
        cachedPnodePriceUsd = fetchTokenPrice()
        val cryptoCfg = fetchCryptoTopupConfig()
        val unified = marketplaceRepository.getUnifiedBalance().getOrNull()
        val balance = marketplaceRepository.getBalance().getOrNull()
        val transactions = marketplaceRepository.getTransactions(limit = 100, offset = 0)
            .getOrElse { emptyList() }
        val analytics = marketplaceRepository.getAdvertiserAnalytics().getOrNull()
        val servers = marketplaceRepository.getMyServers().getOrElse { emptyList() }
        val providerStats = marketplaceRepository.getProviderStats().getOrNull()

        return analyticsHelper.buildData(
            balance, unified, transactions, analytics, servers, providerStats,
            cryptoCfg, cachedPnodePriceUsd,
        )
    }

    /**
     * Returns the first non-empty list from three sources in order: cabinet API campaigns, then
     * advertiser analytics campaigns, then campaigns rebuilt from up to 120 transactions. An empty
     * successful response falls through just like a failure.
     */
    override suspend fun loadCampaigns(): List<AdvertiserCampaign> {
        val apiCampaigns = try {
            val resp = cabinetApi.getCampaigns(limit = 100, offset = 0)
            if (resp.isSuccessful) resp.body()?.campaigns?.map { it.toAdvertiserCampaign() } ?: emptyList()
            else emptyList()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) { emptyList() }

        if (apiCampaigns.isNotEmpty()) return apiCampaigns

        val analytics = marketplaceRepository.getAdvertiserAnalytics().getOrNull()
        val analyticsCampaigns = analytics?.campaigns?.map { it.toAdvertiserCampaign() } ?: emptyList()
        if (analyticsCampaigns.isNotEmpty()) return analyticsCampaigns

        val transactions = marketplaceRepository.getTransactions(limit = 120, offset = 0)
            .getOrElse { emptyList() }
        return analyticsHelper.transactionsToCampaigns(transactions)
    }

    /**
     * Declares IOException for Java callers; CampaignOperations does the work.
     */
    @Throws(IOException::class)
    override suspend fun createCampaign(request: CreateCampaignRequest): AdvertiserCampaign =
        campaignOps.createCampaign(request)

    override suspend fun payCampaign(id: String): AdvertiserCampaign =
        campaignOps.payCampaign(id)

    override suspend fun pauseCampaign(id: String): AdvertiserCampaign =
        campaignOps.pauseCampaign(id)

    override suspend fun resumeCampaign(id: String): AdvertiserCampaign =
        campaignOps.resumeCampaign(id)

    override suspend fun cancelCampaign(id: String): AdvertiserCampaign =
        campaignOps.cancelCampaign(id)

    override suspend fun createTopupTx(
        method: TopupMethod,
        amountUsd: BigDecimal,
        walletAddress: String,
        contracts: AdvertiserContracts,
    ): TopupTxResult = topupOps.createTopupTx(method, amountUsd, walletAddress, contracts)

    override suspend fun claimTopup(intentId: String, txHash: String): TopupStatusResult =
        topupOps.claimTopup(intentId, txHash)

    override suspend fun getTopupStatus(intentId: String): TopupStatusResult =
        topupOps.getTopupStatus(intentId)
}
