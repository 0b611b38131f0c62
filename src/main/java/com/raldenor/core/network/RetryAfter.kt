package com.raldenor.core.network

import java.time.Duration
import java.time.Instant
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Parses an HTTP `Retry-After` value (delay seconds or HTTP-date) into seconds. Returns `null`
 * when the value is absent or cannot be parsed. Returns `0` when the HTTP-date is already in the
 * past (clients should retry).
 */
fun memGuardRetryAfterSeconds(raw: String?, responseDate: String?, now: Instant = Instant.now()): Long? {
    val trimmed = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // A value made only of digits means delay seconds. Digits that overflow Long give null.
    if (trimmed.all { it in '0'..'9' }) return trimmed.toLongOrNull()
    return try {
        val target = ZonedDateTime.parse(trimmed, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant()
        // Measure from the response's own Date header when it parses, so a skewed local clock does
        // not shift the delay.
        val ref = responseDate
            ?.let { runCatching { ZonedDateTime.parse(it, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant() }.getOrNull() }
            ?: now
        val delta = Duration.between(ref, target)
        // Round partial seconds up: 1.2 s gives 2.
        if (delta.isNegative || delta.isZero) 0L else delta.seconds + if (delta.nano > 0) 1L else 0L
    } catch (e: Exception) {
        null
    }
}
