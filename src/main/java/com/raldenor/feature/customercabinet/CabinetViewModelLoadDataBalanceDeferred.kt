package com.raldenor.feature.customercabinet

import com.raldenor.domain.marketplace.model.BillingInfo

/** Internal: deferred load of balance. Executed in parallel from loadData(). */
internal suspend fun CabinetViewModel.loadBalanceDeferred(): Result<BillingInfo> =
    safeResult { marketplaceRepository.getBalance() }
