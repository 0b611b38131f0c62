/*
 * Pairs a user identity with nullable account and rules version strings.
 */
package com.raldenor.feature.referral.memguard

data class MemGuardUiContext(
    val identity: MemGuardUiIdentity,
    val accountVersion: String?,
    val rulesVersion: String?,
)
