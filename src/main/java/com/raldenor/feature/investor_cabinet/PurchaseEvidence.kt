package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.InvestorPositionDto

import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import kotlin.math.abs

/**
 * Evidence that a purchase or an upgrade actually went live, judged from the investor's
 * positions list rather than from the response to the request itself.
 */
internal object PurchaseEvidence {
    /**
     * Absorbs floating-point rounding in share sums, such as 0.1 + 0.2 not equalling 0.3 exactly.
     */
    private const val SHARE_TOLERANCE = 0.000001

    /**
     * Slack added to both ends of the acceptance window, absorbing ordinary drift between
     * the device clock and the server's `start_date` clock.
     */
    private val CLOCK_SKEW: Duration = Duration.ofMinutes(10)

    /**
     * The single position that looks like the one this purchase created, or null.
     *
     * A candidate must:
     * - have an id that was not in [before];
     * - hold [sharePercent] within [SHARE_TOLERANCE];
     * - run for [years] years from `start_date` to `expires_at`, give or take one day;
     * - have a `start_date` between [sentAtMillis] and [nowMillis], each widened by
     *   [CLOCK_SKEW].
     *
     * Returns null when no position qualifies or when more than one does.
     */
    fun newPositionOf(
        before: PositionsSnapshot,
        after: List<InvestorPositionDto>,
        sharePercent: Double,
        years: Int,
        sentAtMillis: Long,
        nowMillis: Long,
    ): InvestorPositionDto? {
        // Only look for a new position while the snapshot taken before the request still holds.
        if (!before.unchangedIn(after)) return null

        val sentAt = Instant.ofEpochMilli(sentAtMillis)
        val now = Instant.ofEpochMilli(nowMillis)
        // Example: sent at 12:00 and checked at 12:03 accepts a start_date from 11:50 to 12:13,
        // both ends inclusive.
        val windowStart = sentAt.minus(CLOCK_SKEW)
        val windowEnd = now.plus(CLOCK_SKEW)
        val candidates = after.filter { position ->
            val positionId = position.id
            val startDate = parse(position.startDate)
            val expiresAt = parse(position.expiresAt)
            positionId != null &&
                !before.contains(positionId) &&
                abs(position.sharePercent - sharePercent) < SHARE_TOLERANCE &&
                startDate != null &&
                expiresAt != null &&
                Duration.between(startDate.plusYears(years.toLong()), expiresAt).abs() <=
                java.time.Duration.ofDays(1) &&
                !startDate.toInstant().isBefore(windowStart) &&
                !startDate.toInstant().isAfter(windowEnd)
        }

        // Two matches cannot be told apart by these checks, so neither counts as evidence.
        return candidates.singleOrNull()
    }

    /**
     * True when exactly one position in [after] has [positionId] and its share equals
     * [shareBefore] plus [additionalShare] within [SHARE_TOLERANCE].
     */
    fun upgradeApplied(
        positionId: String,
        shareBefore: Double,
        additionalShare: Double,
        after: List<InvestorPositionDto>,
    ): Boolean {
        // A duplicated id gives null here, so the check fails rather than picking one.
        val updated = after.singleOrNull { it.id == positionId } ?: return false
        return abs(updated.sharePercent - (shareBefore + additionalShare)) < SHARE_TOLERANCE
    }

    /**
     * A null, malformed or offset-less timestamp yields null, which rules the position out instead
     * of throwing.
     */
    private fun parse(value: String?): OffsetDateTime? =
        runCatching { value?.let(OffsetDateTime::parse) }.getOrNull()
}
