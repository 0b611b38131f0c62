/*
 * Fetches one 50-item page of admin messages, optionally filtered by active state and message
 * type, and maps the body into PaginatedMessages wrapped in Result.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.model.PaginatedMessages
import java.util.concurrent.CancellationException

internal suspend fun AdminMessagingImpl.getMessages(
    page: Int,
    isActive: Boolean?,
    messageType: String?,
): Result<PaginatedMessages> = try {
    val limit = 50
    // Pages are 1-based, so page 1 gives offset 0 and page 3 gives offset 100.
    val offset = (page - 1) * limit
    val response = adminApi.getMessages(
        isActive = isActive,
        messageType = messageType,
        limit = limit,
        offset = offset,
    )
    if (response.isSuccessful) {
        response.body()?.let { Result.Success(it.toDomain()) }
            ?: Result.Error(AppError(message = "Empty response"))
    } else {
        Result.Error(AppError(code = response.code(), message = response.message()))
    }
} catch (e: CancellationException) {
    // Cancellation is rethrown so the coroutine still cancels, instead of being caught by the
    // general Exception handler below.
    throw e
} catch (e: Exception) {
    Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
}
