/*
 * Couples a user id with a Long epoch; data-class equality compares both.
 */
package com.raldenor.feature.referral.memguard

data class MemGuardUiIdentity(
    val userId: String,
    val epoch: Long,
)
