/*
 * Fetches task analytics for one period from the delegate's repository, copies the result into
 * TaskAnalyticsData inside the shared state flow, and reports any failure as an error effect. Both
 * a returned error result and a thrown exception produce the same localized task-analytics
 * message, while cancellation is passed through.
 */
package com.raldenor.feature.admin

import com.raldenor.core.common.result.Result
import kotlinx.coroutines.flow.update
import java.util.concurrent.CancellationException

internal suspend fun AdminAnalyticsDelegate.loadTaskAnalytics(period: String) {
    try {
        when (val result = adminRepository.getTaskAnalytics(period = period)) {
            is Result.Success -> {
                val data = result.data
                // update retries the copy against the latest state, so fields changed by other
                // loaders in the meantime are kept and only taskAnalytics is replaced.
                _state.update {
                    it.copy(
                        taskAnalytics = TaskAnalyticsData(
                            totalTasks = data.totalTasks,
                            completedTasks = data.completedTasks,
                            failedTasks = data.failedTasks,
                            pendingTasks = data.pendingTasks,
                            successRate = data.successRate,
                            avgCompletionTimeMs = data.avgCompletionTimeMs,
                            tasksByType = data.tasksByType,
                        ),
                    )
                }
            }
            is Result.Error -> {
                // On a repository error the previous taskAnalytics stays in state unchanged; only
                // the message is shown.
                _effect.send(
                    AdminEffect.ShowError(
                        context.getString(R.string.admin_error_task_analytics, result.error.message)
                    )
                )
            }
            is Result.Loading -> {} // No-op
        }
    } catch (e: CancellationException) {
        // Rethrown ahead of the generic catch so a cancelled coroutine stops instead of showing an
        // error message.
        throw e
    } catch (e: Exception) {
        // A null exception message falls back to the generic unexpected-error string inside the
        // same task template.
        _effect.send(
            AdminEffect.ShowError(
                context.getString(
                    R.string.admin_error_task_analytics,
                    e.message ?: context.getString(R.string.admin_error_unexpected),
                )
            )
        )
    }
}
