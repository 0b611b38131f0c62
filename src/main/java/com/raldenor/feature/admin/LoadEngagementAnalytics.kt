/*
 * Fetches engagement analytics for the given period and copies the session, task and power-user
 * figures into the delegate's state. An error result or a thrown exception leaves the previous
 * engagement data untouched and reports nothing.
 */
package com.raldenor.feature.admin

import com.raldenor.core.common.result.Result
import kotlinx.coroutines.flow.update
import java.util.concurrent.CancellationException

internal suspend fun AdminAnalyticsDelegate.loadEngagementAnalytics(period: String) {
    try {
        when (val result = adminRepository.getEngagementAnalytics(period)) {
            is Result.Success -> {
                val e = result.data
                // update re-runs the lambda if another writer changed the state in the meantime,
                // so only engagementData is replaced and fields written by other loaders are kept.
                _state.update {
                    it.copy(engagementData = EngagementData(
                        avgSessionDurationMinutes = e.avgSessionDurationMinutes,
                        avgSessionsPerUser = e.avgSessionsPerUser,
                        avgTasksPerUser = e.avgTasksPerUser,
                        powerUsersCount = e.powerUsersCount,
                        powerUsersPercent = e.powerUsersPercent
                    ))
                }
            }
            is Result.Error -> { /* Partial failure OK */ }
            is Result.Loading -> { }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) { /* Non-critical sub-load */ }
}
