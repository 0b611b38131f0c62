/*
 * Lists referral node states and parses them from text regardless of case.
 */
package com.raldenor.domain.referral.model

/**
 * Referral node states.
 */
enum class ReferralNodeStatus {
    ACTIVE,
    INACTIVE,
    MATURED,
    PENDING,
    FROZEN,
    BLOCKED;

    companion object {
        fun fromString(value: String): ReferralNodeStatus {
            // Lowercasing lets "Active" or "ACTIVE" match; any unrecognised string falls back to
            // INACTIVE instead of throwing.
            return when (value.lowercase()) {
                "active" -> ACTIVE
                "inactive" -> INACTIVE
                "matured" -> MATURED
                "pending" -> PENDING
                "frozen" -> FROZEN
                "blocked" -> BLOCKED
                else -> INACTIVE
            }
        }
    }
}
