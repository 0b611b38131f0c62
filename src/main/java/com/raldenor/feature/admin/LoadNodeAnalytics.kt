/*
 * Fetches node analytics for a period and stores the counts, averages and status breakdown in
 * state. An error result or an exception is not ignored here: it becomes a localized message sent
 * once as a ShowError effect.
 */
package com.raldenor.feature.admin

import com.raldenor.core.common.result.Result
import kotlinx.coroutines.flow.update
import java.util.concurrent.CancellationException

internal suspend fun AdminAnalyticsDelegate.loadNodeAnalytics(period: String) {
    try {
        when (val result = adminRepository.getNodeAnalytics(period)) {
            is Result.Success -> {
                val n = result.data
                _state.update {
                    it.copy(nodeAnalytics = NodeAnalyticsData(
                        totalNodes = n.totalNodes,
                        newNodes = n.newNodes,
                        avgOnlineNodes = n.avgOnlineNodes,
                        avgUptimePercent = n.avgUptimePercent,
                        avgReliabilityScore = n.avgReliabilityScore,
                        nodesByStatus = n.nodesByStatus
                    ))
                }
            }
            is Result.Error -> {
                val message = context.getString(R.string.admin_error_node_analytics, result.error.message)
                _effect.send(AdminEffect.ShowError(message))
            }
            is Result.Loading -> { }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown before the general catch, so the coroutine stops instead of
        // being shown as an analytics error.
        throw e
    } catch (e: Exception) {
        // If the exception has no message, the generic unexpected-error string is used as the
        // format argument.
        val message = context.getString(R.string.admin_error_node_analytics, e.message ?: context.getString(R.string.admin_error_unexpected))
        _effect.send(AdminEffect.ShowError(message))
    }
}
