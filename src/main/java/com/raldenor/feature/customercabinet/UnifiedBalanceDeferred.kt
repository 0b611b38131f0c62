package com.raldenor.feature.customercabinet

import com.raldenor.domain.marketplace.model.BalanceData

/**
 * Loads the unified marketplace balance through [safeResult], so the caller gets
 * a [Result] it can await.
 */
internal suspend fun CabinetViewModel.unifiedBalanceDeferred(): Result<BalanceData> =
    safeResult { marketplaceRepository.getUnifiedBalance() }
