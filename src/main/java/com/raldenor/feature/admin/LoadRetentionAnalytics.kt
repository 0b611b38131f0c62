/*
 * Fetches retention analytics for a period and keeps only the overall day-1, day-7 and day-30
 * rates in state, under shorter names. Errors and exceptions are dropped, and the function returns
 * normally.
 */
package com.raldenor.feature.admin

import com.raldenor.core.common.result.Result
import kotlinx.coroutines.flow.update
import java.util.concurrent.CancellationException

internal suspend fun AdminAnalyticsDelegate.loadRetentionAnalytics(period: String) {
    try {
        when (val result = adminRepository.getRetentionAnalytics(period)) {
            is Result.Success -> {
                val r = result.data
                _state.update {
                    it.copy(retentionData = RetentionData(
                        d1Retention = r.overallD1Retention,
                        d7Retention = r.overallD7Retention,
                        d30Retention = r.overallD30Retention
                    ))
                }
            }
            is Result.Error -> { /* Partial failure OK */ }
            is Result.Loading -> { }
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the caller still propagates.
        throw e
    } catch (_: Exception) { /* Non-critical sub-load */ }
}
