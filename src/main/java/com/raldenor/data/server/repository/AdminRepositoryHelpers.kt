/*
 * Shared helpers for the admin repositories. They turn Retrofit error responses into readable
 * messages, join challenge fields into a single payload string, parse timestamps leniently, and
 * map AdminUserDto to AdminUser.
 */
package com.raldenor.data.server.repository

import com.google.gson.Gson
import com.raldenor.core.network.model.admin.AdminUserDto
import com.raldenor.domain.server.model.AdminUser
import retrofit2.Response
import timber.log.Timber
import java.time.Instant

/**
 * Shared helpers for admin repository implementations.
 */
object AdminRepositoryHelpers {

    /**
     * Both forms would compile to a method taking a single Response parameter. The JVM name keeps
     * this plain-call form from clashing with the extension below.
     */
    @JvmName("extractErrorMessageOf")
    fun <T> extractErrorMessage(response: Response<T>): String = response.extractErrorMessage()

    fun <T> Response<T>.extractErrorMessage(): String {
        val code = code()
        // Rate limiting returns a fixed message without reading the error body.
        if (code == 429) {
            return "Too many requests. Please wait and try again."
        }
        // string() consumes the error body, so it can be read only once per response.
        val errorBody = errorBody()?.string()
        if (errorBody.isNullOrBlank()) return message()
        return try {
            // Expects JSON such as {"error":"..."}. A missing field or a null parse result falls
            // back to the HTTP reason phrase.
            val errorJson = Gson().fromJson(errorBody, ApiErrorResponse::class.java)
            errorJson?.error ?: message()
        } catch (e: Exception) {
            Timber.w(e, "Failed to parse error body, falling back to HTTP message")
            message()
        }
    }

    /**
     * Challenge-payload format:
     * [purpose]|[challengeId]|[nonce]|[deviceId]|[keyId]
     */
    fun buildChallengePayload(purpose: String, challengeId: String, nonce: String, deviceId: String, keyId: String): String {
        // For example, ("login","c1","n1","d1","k1") gives "login|c1|n1|d1|k1". Fields are not
        // escaped, so each must be free of "|" for the layout to hold.
        return listOf(purpose, challengeId, nonce, deviceId, keyId).joinToString("|")
    }

    fun parseInstant(value: String): Instant {
        // Instant.parse accepts ISO-8601 UTC instants such as those ending in "Z". Any other value
        // yields the current time instead of an exception.
        return runCatching { Instant.parse(value) }.getOrElse { Instant.now() }
    }

    private data class ApiErrorResponse(val error: String? = null)

    /**
     * Optional timestamps stay null when absent, while createdAt and updatedAt are always parsed
     * and fall back to the current time.
     */
    fun AdminUserDto.toDomain(): AdminUser {
        return AdminUser(
            id = id,
            email = email,
            phone = phone,
            displayName = displayName,
            countryCode = countryCode,
            avatarUrl = avatarUrl,
            level = level,
            riskScore = riskScore,
            fraudSignals = fraudSignals,
            isBanned = isBanned,
            banReason = banReason,
            banExpiresAt = banExpiresAt?.let { parseInstant(it) },
            balanceCredits = balanceCredits,
            totalEarnedCredits = totalEarnedCredits,
            totalSpentCredits = totalSpentCredits,
            nodesCount = nodesCount,
            tasksCreated = tasksCreated,
            tasksCompleted = tasksCompleted,
            lastActiveAt = lastActiveAt?.let { parseInstant(it) },
            anonymizedAt = anonymizedAt?.let { parseInstant(it) },
            createdAt = parseInstant(createdAt),
            updatedAt = parseInstant(updatedAt),
        )
    }
}
