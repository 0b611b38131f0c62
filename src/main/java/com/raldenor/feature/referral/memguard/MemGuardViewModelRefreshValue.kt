/*
 * Reads the current license snapshot from the repository and returns its Result directly.
 */
package com.raldenor.feature.referral.memguard

import com.raldenor.domain.referral.model.MemGuardLicenseSnapshot

internal suspend fun MemGuardViewModel.refreshValue(): Result<MemGuardLicenseSnapshot> =
    repository.getMemGuardLicenses()
