package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.core.network.api.AdminApi
import com.raldenor.core.network.model.admin.CityStats
import com.raldenor.core.network.model.admin.CohortRetention
import com.raldenor.core.network.model.admin.CountryStats
import com.raldenor.core.network.model.admin.DailyNodeStats
import com.raldenor.core.network.model.admin.DailyTaskStats
import com.raldenor.core.network.model.admin.DailyUserStats
import com.raldenor.core.network.model.admin.EngagementAnalyticsResponse
import com.raldenor.core.network.model.admin.GeographicAnalyticsResponse
import com.raldenor.core.network.model.admin.NodeAnalyticsResponse
import com.raldenor.core.network.model.admin.RetentionAnalyticsResponse
import com.raldenor.core.network.model.admin.RevenueBySourceResponse
import com.raldenor.core.network.model.admin.RevenueSourceDto
import com.raldenor.core.network.model.admin.TaskAnalyticsResponse
import com.raldenor.core.network.model.admin.TopEarnerItemDto
import com.raldenor.core.network.model.admin.TopEarnersResponse
import com.raldenor.core.network.model.admin.UserAnalyticsResponse
import com.raldenor.domain.server.model.CityStat
import com.raldenor.domain.server.model.CohortRetentionData
import com.raldenor.domain.server.model.CountryStat
import com.raldenor.domain.server.model.DailyNodeStat
import com.raldenor.domain.server.model.DailyTaskStat
import com.raldenor.domain.server.model.DailyUserStat
import com.raldenor.domain.server.model.EngagementAnalytics
import com.raldenor.domain.server.model.GeographicAnalytics
import com.raldenor.domain.server.model.NodeAnalytics
import com.raldenor.domain.server.model.RetentionAnalytics
import com.raldenor.domain.server.model.RevenueBySource
import com.raldenor.domain.server.model.RevenueSource
import com.raldenor.domain.server.model.TaskAnalytics
import com.raldenor.domain.server.model.TopEarnerItem
import com.raldenor.domain.server.model.TopEarners
import com.raldenor.domain.server.model.UserAnalytics

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The injected AdminApi is the only dependency; nothing is cached here, so each method call makes
 * its own request.
 */
class AdminAnalyticsImpl(private val adminApi: AdminApi) {

    /**
     * Returns Success only when the status counts as successful and the body is non-null. For
     * example, a 500 reply becomes an Error with code 500, while a successful reply with no body
     * becomes an Error with the message "Empty response". The period string is passed to the API
     * unchanged.
     */
    suspend fun getUserAnalytics(period: String): Result<UserAnalytics> = withContext(Dispatchers.IO) {
        try {
            // The call runs inside withContext(Dispatchers.IO), so network work does not occupy
            // the caller's dispatcher. The value of the whole try expression is what withContext
            // returns.
            val response = adminApi.getUserAnalytics(period)
            // isSuccessful alone picks the branch. A successful status can still end in an error
            // below when the body is null.
            if (response.isSuccessful) {
                // The elvis fallback covers a null body. The AppError built there gets no code
                // argument, so callers cannot tell it apart from an HTTP failure by its code.
                response.body()?.let { Result.Success(it.toDomain()) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                // The numeric status and the response message are both kept, so callers can branch
                // on the code. The message is taken as the response gives it, with no fallback
                // text.
                Result.Error(AppError(code = response.code(), message = response.message()))
            }
        } catch (e: CancellationException) {
            // Coroutine cancellation on the JVM uses this exception type. Rethrowing it before the
            // generic catch stops a cancelled call from being turned into a Result.Error and lets
            // the surrounding scope finish cancelling.
            throw e
        } catch (e: Exception) {
            // Any other exception, including one thrown while mapping the body, becomes an error.
            // Its message falls back to "Unknown error" when the exception has none, and the
            // exception itself is kept as the cause.
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Request and error handling match getUserAnalytics; only the endpoint and the mapper differ.
     * A change to the error policy has to be repeated in every one of these methods to keep them
     * consistent.
     */
    suspend fun getNodeAnalytics(period: String): Result<NodeAnalytics> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getNodeAnalytics(period)
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(it.toDomain()) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(code = response.code(), message = response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Same flow as the other analytics calls. The period is forwarded unchanged and the body is
     * mapped by the TaskAnalyticsResponse extension.
     */
    suspend fun getTaskAnalytics(period: String): Result<TaskAnalytics> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getTaskAnalytics(period)
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(it.toDomain()) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(code = response.code(), message = response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Same flow as the other analytics calls. Cohort rows are converted one by one by the
     * CohortRetention mapper.
     */
    suspend fun getRetentionAnalytics(period: String): Result<RetentionAnalytics> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getRetentionAnalytics(period)
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(it.toDomain()) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(code = response.code(), message = response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Same flow as the other analytics calls. This response is flat, so mapping is a direct field
     * copy.
     */
    suspend fun getEngagementAnalytics(period: String): Result<EngagementAnalytics> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getEngagementAnalytics(period)
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(it.toDomain()) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(code = response.code(), message = response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Unlike the other calls, this one takes no period. Nothing on this side narrows the
     * geographic figures to a time window.
     */
    suspend fun getGeographicAnalytics(): Result<GeographicAnalytics> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getGeographicAnalytics()
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(it.toDomain()) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(code = response.code(), message = response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Same flow as the other analytics calls. Each revenue source is converted by the
     * RevenueSourceDto mapper.
     */
    suspend fun getRevenueBySource(period: String): Result<RevenueBySource> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getRevenueBySource(period)
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(it.toDomain()) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(code = response.code(), message = response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    suspend fun getTopEarners(limit: Int, type: String): Result<TopEarners> = withContext(Dispatchers.IO) {
        try {
            // The limit and type go to the API exactly as given. No bounds check or default is
            // applied here.
            val response = adminApi.getTopEarners(limit, type)
            if (response.isSuccessful) {
                // An empty items list still counts as a successful body, so it yields Success with
                // no entries rather than an error.
                response.body()?.let { Result.Success(it.toDomain()) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(code = response.code(), message = response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    // ── DTO → Domain mappers ──────────────────────────────────────────────

    private fun UserAnalyticsResponse.toDomain() = UserAnalytics(
        period = period,
        newRegistrations = newRegistrations,
        activeUsers = activeUsers,
        churnedUsers = churnedUsers,
        retentionRate = retentionRate,
        dailyBreakdown = dailyBreakdown.map { it.toDomain() },
    )

    /**
     * Copies each daily entry field by field. The list keeps the response's order because map
     * preserves it.
     */
    private fun DailyUserStats.toDomain() = DailyUserStat(
        date = date,
        registrations = registrations,
        activeUsers = activeUsers,
        dau = dau,
    )

    /**
     * nodesByStatus is handed over as it is, with no per-entry conversion, while dailyBreakdown is
     * rebuilt element by element.
     */
    private fun NodeAnalyticsResponse.toDomain() = NodeAnalytics(
        period = period,
        totalNodes = totalNodes,
        newNodes = newNodes,
        avgOnlineNodes = avgOnlineNodes,
        avgUptimePercent = avgUptimePercent,
        avgReliabilityScore = avgReliabilityScore,
        nodesByStatus = nodesByStatus,
        dailyBreakdown = dailyBreakdown.map { it.toDomain() },
    )

    /**
     * Online and offline counts are copied as given. Nothing here checks that they add up to the
     * node total.
     */
    private fun DailyNodeStats.toDomain() = DailyNodeStat(
        date = date,
        onlineNodes = onlineNodes,
        offlineNodes = offlineNodes,
        avgUptimeHours = avgUptimeHours,
    )

    /**
     * The counts and successRate are copied, not recomputed. The domain model therefore shows
     * whatever the server reported, even if completed plus failed plus pending differs from
     * totalTasks.
     */
    private fun TaskAnalyticsResponse.toDomain() = TaskAnalytics(
        period = period,
        totalTasks = totalTasks,
        completedTasks = completedTasks,
        failedTasks = failedTasks,
        pendingTasks = pendingTasks,
        successRate = successRate,
        avgCompletionTimeMs = avgCompletionTimeMs,
        tasksByType = tasksByType,
        dailyBreakdown = dailyBreakdown.map { it.toDomain() },
    )

    /**
     * avgDurationMs keeps its millisecond unit, since nothing here converts time values.
     */
    private fun DailyTaskStats.toDomain() = DailyTaskStat(
        date = date,
        createdTasks = createdTasks,
        completedTasks = completedTasks,
        failedTasks = failedTasks,
        avgDurationMs = avgDurationMs,
    )

    /**
     * Each cohort is mapped in its original order.
     */
    private fun RetentionAnalyticsResponse.toDomain() = RetentionAnalytics(
        period = period,
        overallD1Retention = overallD1Retention,
        overallD7Retention = overallD7Retention,
        overallD30Retention = overallD30Retention,
        cohortData = cohortData.map { it.toDomain() },
    )

    /**
     * The cohort size and the d1, d7 and d30 percentages are copied with no rescaling, so their
     * scale is whatever the server sends.
     */
    private fun CohortRetention.toDomain() = CohortRetentionData(
        cohortDate = cohortDate,
        cohortSize = cohortSize,
        d1Percent = d1Percent,
        d7Percent = d7Percent,
        d30Percent = d30Percent,
    )

    /**
     * This is a flat copy, because the engagement response has no nested list to convert.
     */
    private fun EngagementAnalyticsResponse.toDomain() = EngagementAnalytics(
        period = period,
        avgSessionDurationMinutes = avgSessionDurationMinutes,
        avgSessionsPerUser = avgSessionsPerUser,
        avgTasksPerUser = avgTasksPerUser,
        powerUsersCount = powerUsersCount,
        powerUsersPercent = powerUsersPercent,
    )

    /**
     * usersByCountry and nodesByCountry both go through the CountryStats mapper, so a change there
     * affects both lists. topCities uses its own mapper.
     */
    private fun GeographicAnalyticsResponse.toDomain() = GeographicAnalytics(
        usersByCountry = usersByCountry.map { it.toDomain() },
        nodesByCountry = nodesByCountry.map { it.toDomain() },
        topCities = topCities.map { it.toDomain() },
    )

    /**
     * percent is copied as received and is not derived from count. The percentages need not sum to
     * any fixed total.
     */
    private fun CountryStats.toDomain() = CountryStat(
        countryCode = countryCode,
        countryName = countryName,
        count = count,
        percent = percent,
    )

    /**
     * A city entry carries a count and its country code but no percent, unlike CountryStat.
     */
    private fun CityStats.toDomain() = CityStat(
        city = city,
        countryCode = countryCode,
        count = count,
    )

    /**
     * totalUsd comes from the server rather than being summed from sources, so it need not equal
     * the sum of each source's amountUsd.
     */
    private fun RevenueBySourceResponse.toDomain() = RevenueBySource(
        period = period,
        totalUsd = totalUsd,
        sources = sources.map { it.toDomain() },
    )

    /**
     * percentage and trendPct are copied unchanged, so a negative trendPct passes straight through
     * to the domain model.
     */
    private fun RevenueSourceDto.toDomain() = RevenueSource(
        type = type,
        amountUsd = amountUsd,
        percentage = percentage,
        trendPct = trendPct,
    )

    /**
     * Wraps the mapped list and adds no sorting or filtering, so entries stay in server order.
     */
    private fun TopEarnersResponse.toDomain() = TopEarners(
        items = items.map { it.toDomain() },
    )

    /**
     * rank is taken from the server rather than from the entry's position in the list. If the
     * server sends ties or gaps, they appear in the domain model as they are.
     */
    private fun TopEarnerItemDto.toDomain() = TopEarnerItem(
        userId = userId,
        username = username,
        role = role,
        totalEarnedUsd = totalEarnedUsd,
        rank = rank,
    )
}
