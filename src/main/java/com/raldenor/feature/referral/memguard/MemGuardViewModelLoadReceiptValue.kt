/*
 * Fetches one license receipt by id directly from the repository and returns its Result as is.
 */
package com.raldenor.feature.referral.memguard

import com.raldenor.domain.referral.model.MemGuardLicenseReceipt

internal suspend fun MemGuardViewModel.loadReceiptValue(
    receiptId: String
): Result<MemGuardLicenseReceipt> = repository.getMemGuardLicenseReceipt(receiptId)
