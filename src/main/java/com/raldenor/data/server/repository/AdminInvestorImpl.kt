/*
 * Wraps the admin investor endpoints: each suspend method moves to the IO dispatcher, calls one
 * adminApi endpoint and converts its DTO into domain models field by field. Failures surface as
 * IllegalStateException, either for a non-successful response, with the message built by
 * AdminRepositoryHelpers.extractErrorMessage, or for a missing body. The class holds no state
 * beyond adminApi, so calls are independent and may come in any order.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.network.api.AdminApi
import com.raldenor.core.network.model.admin.AdminCreditNativeRequest
import com.raldenor.domain.server.model.AdminInvestorEarningDomain
import com.raldenor.domain.server.model.AdminInvestorEarningPage
import com.raldenor.domain.server.model.AdminInvestorPositionDomain
import com.raldenor.domain.server.model.AdminInvestorPositionPage
import com.raldenor.domain.server.model.AdminInvestorStats
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Investor-related admin operations.
 */
internal class AdminInvestorImpl(
    private val adminApi: AdminApi
) {

    /**
     * Returns aggregate investor figures copied one to one from the stats DTO, with nothing
     * recomputed on the client side.
     */
    suspend fun getInvestorStats(): AdminInvestorStats = withContext(Dispatchers.IO) {
        val response = adminApi.getInvestorStats()
        // Checked before the body is read, so an error response never reaches the mapping below,
        // and the thrown message carries the server's error text.
        if (!response.isSuccessful) {
            throw IllegalStateException(
                "Investor stats failed: ${AdminRepositoryHelpers.extractErrorMessage(response)}"
            )
        }
        // A successful response with no body still counts as an error, so callers get either a
        // full result or an exception.
        val dto = response.body()
            ?: throw IllegalStateException("Empty response from investor stats")
        AdminInvestorStats(
            totalInvestors = dto.totalInvestors,
            activePositions = dto.activePositions,
            expiredPositions = dto.expiredPositions,
            expiring7d = dto.expiring7d,
            totalInvestedUsd = dto.totalInvestedUsd,
            totalEarnedUsd = dto.totalEarnedUsd,
            avgSharePct = dto.avgSharePct,
        )
    }

    suspend fun getInvestorPositions(
        page: Int,
        limit: Int,
        status: String?,
    ): AdminInvestorPositionPage = withContext(Dispatchers.IO) {
        // page, limit and status go to the API unchanged: no range check happens here, and a null
        // status is forwarded as null.
        val response = adminApi.getInvestorPositions(page, limit, status)
        if (!response.isSuccessful) {
            throw IllegalStateException(
                "Investor positions failed: ${AdminRepositoryHelpers.extractErrorMessage(response)}"
            )
        }
        val dto = response.body()
            ?: throw IllegalStateException("Empty response from investor positions")
        // Positions keep their order from the response, and an empty items list yields an empty
        // page rather than an error.
        val items = dto.items.map { pos ->
            AdminInvestorPositionDomain(
                id = pos.id,
                userId = pos.userId,
                username = pos.username,
                email = pos.email,
                sharePercent = pos.sharePercent,
                years = pos.years,
                startDate = pos.startDate,
                endDate = pos.endDate,
                status = pos.status,
                principalUsd = pos.principalUsd,
                totalEarnedUsd = pos.totalEarnedUsd,
                isRenewal = pos.isRenewal,
            )
        }
        // total is taken from the server as is, not derived from items.size, so it may differ from
        // the number of items on this page.
        AdminInvestorPositionPage(items, dto.total)
    }

    suspend fun getInvestorEarnings(
        page: Int,
        limit: Int,
    ): AdminInvestorEarningPage = withContext(Dispatchers.IO) {
        val response = adminApi.getInvestorEarnings(page, limit)
        if (!response.isSuccessful) {
            throw IllegalStateException(
                "Investor earnings failed: ${AdminRepositoryHelpers.extractErrorMessage(response)}"
            )
        }
        val dto = response.body()
            ?: throw IllegalStateException("Empty response from investor earnings")
        // Maps each earnings row one to one, passing fields such as source through without
        // interpretation.
        val items = dto.items.map { item ->
            AdminInvestorEarningDomain(
                id = item.id,
                date = item.date,
                totalDistributedUsd = item.totalDistributedUsd,
                investorsCount = item.investorsCount,
                source = item.source,
            )
        }
        AdminInvestorEarningPage(items, dto.total)
    }

    /**
     * Returns Unit on success; the response body is never read, so only the response status
     * decides whether the credit counts as done.
     */
    suspend fun creditInvestorNative(
        userId: String,
        amount: Double,
        note: String,
    ) {
        withContext(Dispatchers.IO) {
            // userId is passed separately from this request, and amount and note are sent as
            // given, with no sign or blank checks.
            val request = AdminCreditNativeRequest(
                amount = amount,
                note = note,
            )
            val response = adminApi.creditInvestorNative(userId, request)
            if (!response.isSuccessful) {
                throw IllegalStateException(
                    "Credit native failed: ${AdminRepositoryHelpers.extractErrorMessage(response)}"
                )
            }
        }
    }
}
