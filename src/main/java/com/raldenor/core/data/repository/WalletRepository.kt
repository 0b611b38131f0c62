package com.raldenor.core.data.repository

import com.raldenor.core.network.api.AssetBalanceDto
import com.raldenor.core.network.api.BalancesResponse
import com.raldenor.core.network.api.RecentRecipientResponse
import com.raldenor.core.network.api.TransferDetailResponse
import com.raldenor.core.network.api.TransferFeePreviewResponse
import com.raldenor.core.network.api.TransferHistoryResponseDto
import com.raldenor.core.network.api.TransferLimitsResponse

/**
 * Repository interface for wallet operations: balances, send funds.
 */
interface WalletRepository {

    /**
     * Get wallet balances (multi-asset).
     */
    suspend fun getMultiAssetBalances(): Result<List<AssetBalanceDto>>

    /**
     * Get the wallet portfolio overview.
     */
    suspend fun getWalletPortfolio(): Result<BalancesResponse>

    /**
     * Get transfer history.
     */
    suspend fun getTransferHistory(
        asset: String = "all",
        direction: String = "all",
        limit: Int = 20,
        offset: Int = 0
    ): Result<TransferHistoryResponseDto>

    /**
     * Get transfer detail by ID.
     */
    suspend fun getTransferById(id: Long): Result<TransferDetailResponse>

    /**
     * Transfer funds.
     */
    suspend fun transferFunds(
        toIdentifier: String,
        amount: Double,
        password: String,
        assetType: String = "PNODE",
        idempotencyKey: String
    ): Result<TransferOutcome>

    /**
     * Preview the fee that a transfer of [amount] in [asset] would be charged.
     */
    suspend fun previewTransferFee(asset: String, amount: Double): Result<TransferFeePreviewResponse>

    /**
     * Fetches the transfer limits. Like every call in this interface it is suspend and returns
     * Result, so it must run inside a coroutine and callers must handle the failure branch. Unlike
     * previewTransferFee, it takes no asset or amount, so any per-asset limits can only come from
     * the response.
     */
    suspend fun getTransferLimits(): Result<TransferLimitsResponse>

    /**
     * The caller's recent transfer counterparties.
     */
    suspend fun getRecentRecipients(): Result<List<RecentRecipientResponse>>
}
