/*
 * Lists the challenge kinds and parses them from text.
 */
package com.raldenor.domain.referral.model

// ========== Referral Challenge Types ==========

enum class ReferralChallengeType {
    DAILY, WEEKLY, MONTHLY, SPECIAL, ONE_TIME;
    
    companion object {
        /**
         * Matching ignores case, so "weekly" gives WEEKLY; any unrecognised value falls back to
         * DAILY rather than throwing.
         */
        fun fromString(value: String): ReferralChallengeType = when (value.uppercase()) {
            "DAILY" -> DAILY
            "WEEKLY" -> WEEKLY
            "MONTHLY" -> MONTHLY
            "SPECIAL" -> SPECIAL
            "ONE_TIME" -> ONE_TIME
            else -> DAILY
        }
    }
}
