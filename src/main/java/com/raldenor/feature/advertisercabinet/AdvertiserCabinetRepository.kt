/*
 * Declares the suspending data operations behind the advertiser cabinet: loading cabinet data and
 * campaign lists, a top-up flow of creating a transaction, claiming it with a transaction hash and
 * querying its status by intent id, and campaign actions keyed by campaign id.
 */
package com.raldenor.feature.advertisercabinet

import java.io.IOException
import java.math.BigDecimal

interface AdvertiserCabinetRepository {
    suspend fun loadCabinetData(): AdvertiserCabinetData
    suspend fun loadCampaigns(): List<AdvertiserCampaign>
    /**
     * Takes the chosen method, a USD amount as BigDecimal, the wallet address and contract
     * details.
     */
    suspend fun createTopupTx(
        method: TopupMethod,
        amountUsd: BigDecimal,
        walletAddress: String,
        contracts: AdvertiserContracts,
    ): TopupTxResult

    suspend fun claimTopup(intentId: String, txHash: String): TopupStatusResult
    suspend fun getTopupStatus(intentId: String): TopupStatusResult
    /**
     * Declares IOException as checked for Java callers.
     */
    @Throws(IOException::class)
    suspend fun createCampaign(request: CreateCampaignRequest): AdvertiserCampaign
    /**
     * Pay, pause, resume and cancel each return the resulting AdvertiserCampaign.
     */
    suspend fun payCampaign(id: String): AdvertiserCampaign
    suspend fun pauseCampaign(id: String): AdvertiserCampaign
    suspend fun resumeCampaign(id: String): AdvertiserCampaign
    suspend fun cancelCampaign(id: String): AdvertiserCampaign
}
