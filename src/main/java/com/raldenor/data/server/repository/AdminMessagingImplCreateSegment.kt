/*
 * Builds a segment-creation request from loosely typed rule maps, sends it through adminApi and
 * turns the reply into a domain Segment inside Result. A failed HTTP status or a thrown exception
 * becomes Result.Error, and coroutine cancellation is rethrown.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.core.network.model.admin.CreateSegmentRequest
import com.raldenor.core.network.model.admin.CreateSegmentRuleRequest
import com.raldenor.domain.server.model.Segment
import java.util.concurrent.CancellationException

internal suspend fun AdminMessagingImpl.createSegment(
    rules: List<Map<String, Any>>,
    name: String,
    description: String?,
    isDynamic: Boolean,
): Result<Segment> = try {
    // Keys that are missing or not Strings get defaults: field becomes an empty string and
    // operator is parsed from "eq". A missing value becomes an empty string, and values of any
    // other type pass through unchanged.
    val ruleRequests = rules.map { rule ->
        CreateSegmentRuleRequest(
            field = rule["field"] as? String ?: "",
            operator = parseSegmentOperator(rule["operator"] as? String ?: "eq"),
            value = rule["value"] ?: "",
        )
    }
    val request = CreateSegmentRequest(
        name = name,
        description = description,
        rules = ruleRequests,
        isDynamic = isDynamic,
    )
    val response = adminApi.createSegment(request)
    if (response.isSuccessful) {
        // A successful status with no body is still reported as an error rather than a Success.
        response.body()?.let { Result.Success(it.segment.toDomain()) }
            ?: Result.Error(AppError(message = "Empty response"))
    } else {
        Result.Error(AppError(code = response.code(), message = response.message()))
    }
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
}
