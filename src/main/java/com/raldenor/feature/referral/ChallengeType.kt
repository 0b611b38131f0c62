/*
 * Lists five challenge kinds; declaration order sets each constant's ordinal and comparison order.
 */
package com.raldenor.feature.referral

/**
 * Challenge types.
 */
enum class ChallengeType {
    DAILY,
    WEEKLY,
    MONTHLY,
    SPECIAL,
    ONE_TIME
}
