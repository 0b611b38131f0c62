/*
 * Groups one user's license payments with a nullable next cursor, an account version and an as-of
 * string.
 */
package com.raldenor.domain.referral.model

data class MemGuardLicensePaymentPage(
    val userId: String,
    val items: List<MemGuardLicensePayment>,
    val nextCursor: String?,
    val accountVersion: String,
    val asOf: String
)
