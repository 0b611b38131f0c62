/*
 * Fetches user analytics for one period, converts them into UserAnalyticsData in the shared state
 * flow, and sends an error effect when loading fails. A returned error and a thrown exception both
 * use the user-analytics message, and cancellation is rethrown.
 */
package com.raldenor.feature.admin

import com.raldenor.core.common.result.Result
import kotlinx.coroutines.flow.update
import java.util.concurrent.CancellationException

internal suspend fun AdminAnalyticsDelegate.loadUserAnalytics(period: String) {
    try {
        when (val result = adminRepository.getUserAnalytics(period = period)) {
            is Result.Success -> {
                val data = result.data
                // Only userAnalytics is replaced. Each daily breakdown entry becomes a
                // date-to-registrations pair in the same order, and an empty breakdown gives an
                // empty list.
                _state.update {
                    it.copy(
                        userAnalytics = UserAnalyticsData(
                            newRegistrations = data.newRegistrations,
                            activeUsers = data.activeUsers,
                            churnedUsers = data.churnedUsers,
                            retentionRate = data.retentionRate,
                            dailyRegistrations = data.dailyBreakdown.map { d ->
                                d.date to d.registrations
                            },
                        ),
                    )
                }
            }
            is Result.Error -> {
                // Existing userAnalytics is left as it was; the error is surfaced only through the
                // effect.
                _effect.send(
                    AdminEffect.ShowError(
                        context.getString(R.string.admin_error_user_analytics, result.error.message)
                    )
                )
            }
            is Result.Loading -> {} // No-op
        }
    } catch (e: CancellationException) {
        // Keeps cancellation from being turned into a user-facing error by the catch below.
        throw e
    } catch (e: Exception) {
        // A null message is replaced by the generic unexpected-error text.
        _effect.send(
            AdminEffect.ShowError(
                context.getString(
                    R.string.admin_error_user_analytics,
                    e.message ?: context.getString(R.string.admin_error_unexpected),
                )
            )
        )
    }
}
