/*
 * Works out who a push notification targets from the given arguments, builds a SendPushRequest
 * with just that target filled in, and sends it through adminApi. The outcome is Success(Unit) or
 * an Error that carries the HTTP code, the exception message or "Unknown error".
 */
package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.core.network.model.admin.PushTargetType
import com.raldenor.core.network.model.admin.SendPushRequest
import java.util.concurrent.CancellationException

internal suspend fun AdminMessagingImpl.sendPushNotification(
    userIds: List<String>?,
    targetSegmentId: String?,
    title: String,
    body: String,
    imageUrl: String?,
    actionUrl: String?,
    scheduleAt: String?,
): Result<Unit> = try {
    // User IDs take priority: if both IDs and a segment are given, USERS is chosen. An empty ID
    // list counts like null, so the choice falls to SEGMENT, or to ALL when there is no segment.
    val targetType = when {
        !userIds.isNullOrEmpty() -> PushTargetType.USERS
        targetSegmentId != null -> PushTargetType.SEGMENT
        else -> PushTargetType.ALL
    }
    val request = SendPushRequest(
        title = title,
        body = body,
        imageUrl = imageUrl,
        actionUrl = actionUrl,
        targetType = targetType,
        targetUserIds = if (targetType == PushTargetType.USERS) userIds else null,
        targetSegmentId = if (targetType == PushTargetType.SEGMENT) targetSegmentId else null,
        scheduleAt = scheduleAt,
    )
    val response = adminApi.sendPush(request)
    if (response.isSuccessful) {
        // The response body is never read here; the status code alone decides success.
        Result.Success(Unit)
    } else {
        Result.Error(AppError(code = response.code(), message = response.message()))
    }
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
}
