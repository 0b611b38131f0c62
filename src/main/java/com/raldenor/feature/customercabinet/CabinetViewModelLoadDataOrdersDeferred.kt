package com.raldenor.feature.customercabinet

import com.raldenor.domain.marketplace.model.Order

/** Internal: deferred load of orders. Executed in parallel from loadData(). */
internal suspend fun CabinetViewModel.loadOrdersDeferred(): Result<List<Order>> =
    safeResult { marketplaceRepository.getMyOrders() }
