/*
 * Sends an admin edit of one in-app message, identified by messageId, and turns the HTTP outcome
 * into a Result. Title and body are always sent, and the nullable fields go into the request as
 * given. A successful response with a body maps to a domain InAppMessage. An empty body or a
 * failing status gives an Error, and a failing status also carries the HTTP code and message.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.core.network.model.admin.UpdateMessageRequest
import com.raldenor.domain.server.model.InAppMessage
import java.util.concurrent.CancellationException

@Suppress("LongParameterList")
internal suspend fun com.raldenor.data.server.repository.AdminMessagingImpl.updateMessageResult(
    title: String,
    body: String,
    isActive: Boolean?,
    startAt: String?,
    endAt: String?,
    priority: Int?,
    messageId: String,
): Result<InAppMessage> = try {
    val response = adminApi.updateMessage(
        messageId,
        UpdateMessageRequest(
            title = title,
            body = body,
            isActive = isActive,
            startAt = startAt,
            endAt = endAt,
            priority = priority,
        ),
    )
    if (response.isSuccessful) {
        val dto = response.body()
        if (dto != null) Result.Success(dto.message.toDomain()) else Result.Error(AppError(message = "Empty response"))
    } else {
        Result.Error(AppError(code = response.code(), message = response.message()))
    }
} catch (e: CancellationException) {
    // Cancellation is rethrown so the calling coroutine stops, rather than the generic catch below
    // turning it into an Error.
    throw e
} catch (e: Exception) {
    Result.Error(error = AppError(message = e.message ?: "Unknown error", cause = e))
}
