/*
 * Requests a license quote for the normalized input at the context's account and rules versions. A
 * null version throws before the repository is called.
 */
package com.raldenor.feature.referral.memguard

import com.raldenor.domain.referral.model.MemGuardLicenseQuote

internal suspend fun MemGuardViewModel.quoteValue(
    normalized: String,
    context: MemGuardUiContext,
): Result<MemGuardLicenseQuote> = repository.quoteMemGuardLicenses(
    normalized,
    requireNotNull(context.accountVersion),
    requireNotNull(context.rulesVersion)
)
