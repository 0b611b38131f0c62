package com.raldenor.feature.customercabinet

import com.raldenor.domain.marketplace.model.ServerInstance

/** Internal: deferred load of servers. Executed in parallel from loadData(). */
internal suspend fun CabinetViewModel.loadServersDeferred(): Result<List<ServerInstance>> =
    safeResult { marketplaceRepository.getMyServers() }
