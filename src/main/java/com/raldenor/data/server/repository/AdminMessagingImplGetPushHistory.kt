/*
 * Fetches one 50-item page of push-notification history and maps the body into
 * PaginatedPushHistory wrapped in Result, with errors mapped as for messages.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.model.PaginatedPushHistory
import java.util.concurrent.CancellationException

internal suspend fun AdminMessagingImpl.getPushHistory(page: Int): Result<PaginatedPushHistory> = try {
    val limit = 50
    // With page 2, the offset is 50, which skips the first page.
    val offset = (page - 1) * limit
    val response = adminApi.getPushHistory(limit = limit, offset = offset)
    if (response.isSuccessful) {
        // An empty body on a success status becomes an "Empty response" error.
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
