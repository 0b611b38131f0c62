/*
 * Replaces an existing segment's name, description, rules and dynamic flag through the admin API
 * and reports the outcome as a Result of Segment. Each untyped rule map becomes a
 * CreateSegmentRuleRequest, and its operator string is parsed by parseSegmentOperator. The
 * response is handled the same way as the message update: a success with a body maps to a domain
 * Segment. An empty body or a failing status becomes an Error, and so does any thrown exception
 * other than cancellation.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.core.network.model.admin.CreateSegmentRequest
import com.raldenor.core.network.model.admin.CreateSegmentRuleRequest
import com.raldenor.domain.server.model.Segment
import java.util.concurrent.CancellationException

@Suppress("LongParameterList")
internal suspend fun com.raldenor.data.server.repository.AdminMessagingImpl.updateSegmentResult(
    rules: List<Map<String, Any>>,
    name: String,
    description: String,
    isDynamic: Boolean,
    segmentId: String,
): Result<Segment> = try {
    val response = adminApi.updateSegment(
        segmentId,
        CreateSegmentRequest(
            name = name,
            description = description,
            // Missing or mistyped rule entries fall back to an empty field, "eq" and an empty value
            rules = rules.map { rule ->
                CreateSegmentRuleRequest(
                    field = rule["field"] as? String ?: "",
                    operator = parseSegmentOperator(rule["operator"] as? String ?: "eq"),
                    value = rule["value"] ?: "",
                )
            },
            isDynamic = isDynamic,
        ),
    )
    if (response.isSuccessful) {
        val dto = response.body()
        if (dto != null) Result.Success(dto.segment.toDomain()) else Result.Error(AppError(message = "Empty response"))
    } else {
        Result.Error(AppError(code = response.code(), message = response.message()))
    }
} catch (e: CancellationException) {
    // Rethrowing keeps coroutine cancellation propagating instead of reporting it as a failed
    // segment update.
    throw e
} catch (e: Exception) {
    Result.Error(error = AppError(message = e.message ?: "Unknown error", cause = e))
}
