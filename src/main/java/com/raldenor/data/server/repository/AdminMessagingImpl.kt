/*
 * Wraps an admin API client in suspend functions that run on the IO dispatcher and manage push
 * notifications, in-app messages and user segments. Each call builds a request from plain strings,
 * lists or maps, sends it, and turns the HTTP response into a Result: a success with the body
 * mapped to domain models, or an error with the status code and message. Free-form strings for
 * message type, target, trigger and segment operator become enums through lowercase parsers that
 * fall back to a default instead of failing. Timestamps are parsed through
 * AdminRepositoryHelpers.parseInstant during mapping. The only shared state is the injected
 * adminApi, so calls may be made in any order.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.core.network.api.AdminApi
import com.raldenor.core.network.model.admin.CreateMessageRequest
import com.raldenor.core.network.model.admin.CreateSegmentRequest
import com.raldenor.core.network.model.admin.DisplayTrigger
import com.raldenor.core.network.model.admin.InAppMessageDto
import com.raldenor.core.network.model.admin.MessageTargetType
import com.raldenor.core.network.model.admin.MessageType
import com.raldenor.core.network.model.admin.MessagesListResponse
import com.raldenor.core.network.model.admin.PushHistoryDto
import com.raldenor.core.network.model.admin.PushHistoryResponse
import com.raldenor.core.network.model.admin.SegmentDto
import com.raldenor.core.network.model.admin.SegmentOperator
import com.raldenor.core.network.model.admin.SegmentPreviewResponse
import com.raldenor.core.network.model.admin.SegmentRule
import com.raldenor.core.network.model.admin.PushTargetType
import com.raldenor.core.network.model.admin.SendPushRequest
import com.raldenor.core.network.model.admin.UpdateMessageRequest
import com.raldenor.core.network.model.admin.UpdateSegmentRequest
import com.raldenor.domain.server.model.InAppMessage
import com.raldenor.domain.server.model.PaginatedMessages
import com.raldenor.domain.server.model.PaginatedPushHistory
import com.raldenor.domain.server.model.PushNotification
import com.raldenor.domain.server.model.Segment
import com.raldenor.domain.server.model.SegmentPreview

import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every public method has the same shape: switch to Dispatchers.IO, call one adminApi endpoint,
 * and map a non-2xx status to AppError(code, message). A thrown exception becomes an AppError
 * whose message falls back to "Unknown error".
 */
class AdminMessagingImpl(internal val adminApi: AdminApi) {
    /**
     * The scheduleAt value is passed through unchanged and is not blank-normalized, unlike the
     * date fields of in-app messages.
     */
    suspend fun sendPushNotification(
        title: String, body: String, imageUrl: String?, actionUrl: String?,
        userIds: List<String>?, targetSegmentId: String?, scheduleAt: String?
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // CancellationException is rethrown before the general catch so that coroutine
        // cancellation keeps propagating and is not turned into a Result.Error. Any other
        // exception, such as a network or parsing failure, becomes an error result.
        try {
            // A non-empty user list wins over a segment; otherwise the push goes to everyone.
            val targetType = when {
                // An empty list counts like null here. For example, userIds = emptyList() with
                // targetSegmentId = "s1" resolves to SEGMENT, yet the empty list is still placed
                // in the request.
                !userIds.isNullOrEmpty() -> PushTargetType.USERS
                // Only null is checked, so a blank segment id still selects SEGMENT.
                targetSegmentId != null -> PushTargetType.SEGMENT
                else -> PushTargetType.ALL
            }
            // Both userIds and targetSegmentId go into the request as given, whatever targetType
            // was chosen.
            val response = adminApi.sendPush(
                SendPushRequest(
                    title = title, body = body, imageUrl = imageUrl, actionUrl = actionUrl, targetType = targetType,
                    targetUserIds = userIds, targetSegmentId = targetSegmentId, scheduleAt = scheduleAt,
                )
            )
            // A successful push yields Unit. Any response body is not read.
            if (response.isSuccessful) Result.Success(Unit)
            else Result.Error(AppError(response.code(), response.message()))
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e)) }
    }

    /**
     * Pages are 1-based with a fixed step of 50. Page 1 gives offset 0 and page 3 gives offset
     * 100.
     */
    suspend fun getPushHistory(page: Int): Result<PaginatedPushHistory> = withContext(Dispatchers.IO) {
        try {
            // The page number is not checked, so page 0 produces offset -50.
            val response = adminApi.getPushHistory(offset = (page - 1) * 50)
            if (response.isSuccessful) {
                val body = response.body()
                // A successful status with no body, for example 204, is reported as an "Empty
                // response" error rather than an empty page.
                if (body != null) Result.Success(body.toDomain()) else Result.Error(AppError(message = "Empty response"))
            } else Result.Error(AppError(response.code(), response.message()))
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e)) }
    }

    /**
     * Suppresses the static-analysis warning about the number of parameters. The parameters map
     * one-to-one onto CreateMessageRequest fields.
     */
    @Suppress("LongParameterList")
    suspend fun createMessage(
        title: String, body: String, messageType: String, targetType: String,
        imageUrl: String?, primaryButtonText: String?, primaryButtonAction: String?,
        secondaryButtonText: String?, secondaryButtonAction: String?, displayTrigger: String,
        targetSegmentId: String?, targetUserIds: List<String>?, triggerScreen: String?,
        triggerDelaySeconds: Int?, startAt: String?, endAt: String?,
        maxImpressionsPerUser: Int, priority: Int, isDismissible: Boolean
    ): Result<InAppMessage> = withContext(Dispatchers.IO) {
        // messageType, targetType and displayTrigger arrive as strings and are parsed
        // case-insensitively. For example, "Banner" becomes MessageType.BANNER, while an unknown
        // value such as "popup" quietly becomes MODAL.
        try {
            // Blank optional fields are sent as null
            val response = adminApi.createMessage(CreateMessageRequest(
                title = title, body = body, messageType = parseMessageType(messageType),
                imageUrl = imageUrl, primaryButtonText = primaryButtonText,
                primaryButtonAction = primaryButtonAction, secondaryButtonText = secondaryButtonText,
                secondaryButtonAction = secondaryButtonAction, targetType = parseMessageTargetType(targetType),
                targetSegmentId = targetSegmentId, targetUserIds = targetUserIds,
                displayTrigger = parseDisplayTrigger(displayTrigger),
                triggerScreen = triggerScreen?.ifBlank { null }, triggerDelaySeconds = triggerDelaySeconds,
                startAt = startAt?.ifBlank { null }, endAt = endAt?.ifBlank { null },
                maxImpressionsPerUser = maxImpressionsPerUser, priority = priority,
                isDismissible = isDismissible,
            ))
            // The response wraps the created message, so the domain model comes from body.message
            // and not from the body itself.
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) Result.Success(body.message.toDomain()) else Result.Error(AppError(message = "Empty response"))
            } else Result.Error(AppError(response.code(), response.message()))
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e)) }
    }

    /**
     * The isActive and messageType filters are forwarded unchanged, nulls included. Unlike in
     * createMessage, messageType is not parsed into an enum here, so the raw string reaches the
     * API.
     */
    suspend fun getMessages(isActive: Boolean?, messageType: String?, page: Int): Result<PaginatedMessages> =
        withContext(Dispatchers.IO) {
            try {
                // The paging rule is the same as in getPushHistory: offset = (page - 1) * 50.
                val response = adminApi.getMessages(isActive = isActive, messageType = messageType, offset = (page - 1) * 50)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) Result.Success(body.toDomain()) else Result.Error(AppError(message = "Empty response"))
                } else Result.Error(AppError(response.code(), response.message()))
            } catch (e: CancellationException) { throw e }
            catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e)) }
        }

    /**
     * Fetches a single message by id. The model is unwrapped from the response's message field, as
     * in createMessage.
     */
    suspend fun getMessage(messageId: String): Result<InAppMessage> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getMessage(messageId)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) Result.Success(body.message.toDomain()) else Result.Error(AppError(message = "Empty response"))
            } else Result.Error(AppError(response.code(), response.message()))
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e)) }
    }

    /**
     * Every field except messageId is nullable and is forwarded as given.
     */
    suspend fun updateMessage(
        messageId: String, title: String?, body: String?, isActive: Boolean?,
        startAt: String?, endAt: String?, priority: Int?
    ): Result<InAppMessage> = withContext(Dispatchers.IO) {
        try {
            // Only startAt and endAt are normalized from blank to null. A blank title or body is
            // sent as the empty or whitespace string it is.
            val response = adminApi.updateMessage(messageId, UpdateMessageRequest(
                title = title, body = body, isActive = isActive,
                startAt = startAt?.ifBlank { null }, endAt = endAt?.ifBlank { null }, priority = priority,
            ))
            if (response.isSuccessful) {
                val b = response.body()
                if (b != null) Result.Success(b.message.toDomain()) else Result.Error(AppError(message = "Empty response"))
            } else Result.Error(AppError(response.code(), response.message()))
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e)) }
    }

    /**
     * A successful delete returns Unit without reading a body.
     */
    suspend fun deleteMessage(messageId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.deleteMessage(messageId)
            if (response.isSuccessful) Result.Success(Unit)
            else Result.Error(AppError(response.code(), response.message()))
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e)) }
    }

    /**
     * Rules come in as loosely typed maps, each expected to have "field", "operator" and "value"
     * keys, and are turned into SegmentRule objects before the request is built.
     */
    suspend fun createSegment(
        name: String, description: String?,
        rules: List<Map<String, Any>>, isDynamic: Boolean,
    ): Result<Segment> = withContext(Dispatchers.IO) {
        try {
            // A rule missing any of the three keys, or holding null for one, is dropped without an
            // error. For example, {field: "country", operator: "EQ", value: "US"} becomes
            // SegmentRule("country", EQUALS, "US"), while {field: "age", operator: "gt"} is
            // skipped. If every rule is dropped, an empty rule list is sent.
            val segmentRules = rules.mapNotNull { rule ->
                val field = rule["field"]?.toString() ?: return@mapNotNull null
                val operator = rule["operator"]?.toString() ?: return@mapNotNull null
                val value = rule["value"] ?: return@mapNotNull null
                // The field and operator are read with toString, but the value keeps its original
                // type, so a number or a list reaches the request unchanged.
                SegmentRule(field, parseSegmentOperator(operator), value)
            }
            // Name and description are passed by position and isDynamic by name. This follows the
            // order of the CreateSegmentRequest parameters.
            val response = adminApi.createSegment(CreateSegmentRequest(name, description, segmentRules, isDynamic = isDynamic))
            if (response.isSuccessful) {
                val b = response.body()
                if (b != null) Result.Success(b.segment.toDomain()) else Result.Error(AppError(message = "Empty response"))
            } else Result.Error(AppError(response.code(), response.message()))
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e)) }
    }

    /**
     * Returns every segment in one call, with no paging, mapping each DTO in the body's segments
     * list.
     */
    suspend fun getSegments(): Result<List<Segment>> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getSegments()
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) Result.Success(body.segments.map { it.toDomain() })
                else Result.Error(AppError(message = "Empty response"))
            } else Result.Error(AppError(response.code(), response.message()))
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e)) }
    }

    /**
     * Fetches one segment and unwraps it from the response's segment field.
     */
    suspend fun getSegment(segmentId: String): Result<Segment> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getSegment(segmentId)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) Result.Success(body.segment.toDomain()) else Result.Error(AppError(message = "Empty response"))
            } else Result.Error(AppError(response.code(), response.message()))
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e)) }
    }

    /**
     * Repeats the rule conversion of createSegment line for line. A change to how rules are read
     * must be made in both places to keep create and update consistent.
     */
    suspend fun updateSegment(
        segmentId: String, name: String, description: String?,
        rules: List<Map<String, Any>>, isDynamic: Boolean,
    ): Result<Segment> = withContext(Dispatchers.IO) {
        try {
            // Incomplete rules are dropped here exactly as in createSegment.
            val segmentRules = rules.mapNotNull { rule ->
                val field = rule["field"]?.toString() ?: return@mapNotNull null
                val operator = rule["operator"]?.toString() ?: return@mapNotNull null
                val value = rule["value"] ?: return@mapNotNull null
                SegmentRule(field, parseSegmentOperator(operator), value)
            }
            // The segment id goes in the path, and the request body carries the full new
            // definition.
            val response = adminApi.updateSegment(segmentId, UpdateSegmentRequest(name, description, segmentRules, isDynamic = isDynamic))
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) Result.Success(body.segment.toDomain()) else Result.Error(AppError(message = "Empty response"))
            } else Result.Error(AppError(response.code(), response.message()))
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e)) }
    }

    /**
     * A successful delete returns Unit without reading a body.
     */
    suspend fun deleteSegment(segmentId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.deleteSegment(segmentId)
            if (response.isSuccessful) Result.Success(Unit)
            else Result.Error(AppError(response.code(), response.message()))
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e)) }
    }

    /**
     * Calls the segment users endpoint and keeps the matched user count plus a sample of users,
     * not a full user list.
     */
    suspend fun getSegmentPreview(segmentId: String): Result<SegmentPreview> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getSegmentUsers(segmentId)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) Result.Success(body.toDomain()) else Result.Error(AppError(message = "Empty response"))
            } else Result.Error(AppError(response.code(), response.message()))
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e)) }
    }

    /**
     * These mappers are member extensions, so they resolve only inside this class or within a
     * with(...) scope on an instance. The internal ones are reachable elsewhere in the module in
     * that way.
     */
    internal fun PushHistoryResponse.toDomain() = PaginatedPushHistory(
        notifications = notifications.map { it.toDomain() }, total = total,
    )

    /**
     * sentAt is parsed only when it is present, while createdAt is always parsed. The target type
     * and status pass through unchanged.
     */
    private fun PushHistoryDto.toDomain() = PushNotification(
        id = id, title = title, body = body, targetType = targetType,
        targetCount = targetCount, sentCount = sentCount, deliveredCount = deliveredCount,
        openedCount = openedCount, status = status, createdBy = createdBy,
        sentAt = sentAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        createdAt = AdminRepositoryHelpers.parseInstant(createdAt),
    )

    /**
     * total is copied from the server, so it reflects the whole result set rather than the size of
     * this page.
     */
    internal fun MessagesListResponse.toDomain() = PaginatedMessages(
        messages = messages.map { it.toDomain() }, total = total,
    )

    /**
     * startAt and endAt stay null when absent. The enum-like fields messageType, targetType and
     * displayTrigger are copied as the DTO holds them, not re-parsed.
     */
    internal fun InAppMessageDto.toDomain() = InAppMessage(
        id = id, title = title, body = body, messageType = messageType,
        imageUrl = imageUrl, primaryButtonText = primaryButtonText,
        primaryButtonAction = primaryButtonAction, secondaryButtonText = secondaryButtonText,
        secondaryButtonAction = secondaryButtonAction, targetType = targetType,
        displayTrigger = displayTrigger, isActive = isActive,
        startAt = startAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        endAt = endAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        maxImpressionsPerUser = maxImpressionsPerUser, priority = priority,
        isDismissible = isDismissible, impressionsCount = impressionsCount,
        clicksCount = clicksCount, dismissCount = dismissCount,
        createdAt = AdminRepositoryHelpers.parseInstant(createdAt),
        updatedAt = AdminRepositoryHelpers.parseInstant(updatedAt),
    )

    /**
     * lastCalculatedAt is optional, while createdAt and updatedAt are always parsed.
     */
    internal fun SegmentDto.toDomain() = Segment(
        id = id, name = name, description = description, segmentType = segmentType,
        usersCount = usersCount, isDynamic = isDynamic,
        lastCalculatedAt = lastCalculatedAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        createdAt = AdminRepositoryHelpers.parseInstant(createdAt),
        updatedAt = AdminRepositoryHelpers.parseInstant(updatedAt),
    )

    private fun SegmentPreviewResponse.toDomain() = SegmentPreview(
        usersCount = usersCount, sampleUsers = sampleUsers.map { with(AdminRepositoryHelpers) { it.toDomain() } },
    )

    /**
     * Locale.ROOT keeps lowercasing independent of the device locale. Under a Turkish locale, for
     * example, "I" would otherwise not lowercase to "i". Any value that is not recognized maps to
     * MODAL.
     */
    private fun parseMessageType(type: String) = when (type.lowercase(Locale.ROOT)) {
        "modal" -> MessageType.MODAL
        "banner" -> MessageType.BANNER
        "bottom_sheet" -> MessageType.BOTTOM_SHEET
        "fullscreen" -> MessageType.FULLSCREEN
        else -> MessageType.MODAL
    }

    /**
     * Falls back to ALL for any value that is not recognized.
     */
    private fun parseMessageTargetType(type: String) = when (type.lowercase(Locale.ROOT)) {
        "all" -> MessageTargetType.ALL; "segment" -> MessageTargetType.SEGMENT; "users" -> MessageTargetType.USERS
        else -> MessageTargetType.ALL
    }

    /**
     * Falls back to APP_OPEN for any value that is not recognized.
     */
    private fun parseDisplayTrigger(trigger: String) = when (trigger.lowercase(Locale.ROOT)) {
        "app_open" -> DisplayTrigger.APP_OPEN; "screen_view" -> DisplayTrigger.SCREEN_VIEW
        "event" -> DisplayTrigger.EVENT; "immediate" -> DisplayTrigger.IMMEDIATE
        else -> DisplayTrigger.APP_OPEN
    }

    /**
     * Accepts short operator codes in any case, for example "GTE" to GREATER_THAN_OR_EQUALS. Any
     * other code becomes EQUALS rather than raising an error.
     */
    internal fun parseSegmentOperator(op: String) = when (op.lowercase(Locale.ROOT)) {
        "eq" -> SegmentOperator.EQUALS; "neq" -> SegmentOperator.NOT_EQUALS
        "gt" -> SegmentOperator.GREATER_THAN; "lt" -> SegmentOperator.LESS_THAN
        "gte" -> SegmentOperator.GREATER_THAN_OR_EQUALS; "lte" -> SegmentOperator.LESS_THAN_OR_EQUALS
        "contains" -> SegmentOperator.CONTAINS; "not_contains" -> SegmentOperator.NOT_CONTAINS
        "in" -> SegmentOperator.IN; "not_in" -> SegmentOperator.NOT_IN
        "between" -> SegmentOperator.BETWEEN; "is_null" -> SegmentOperator.IS_NULL
        "is_not_null" -> SegmentOperator.IS_NOT_NULL; else -> SegmentOperator.EQUALS
    }
}
