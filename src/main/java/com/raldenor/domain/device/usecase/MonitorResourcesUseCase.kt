package com.raldenor.domain.device.usecase

import com.raldenor.domain.device.model.SystemLoad
import com.raldenor.domain.device.repository.DeviceRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * Use case for observing system resource metrics.
 */
class MonitorResourcesUseCase @Inject constructor(
    private val deviceRepository: DeviceRepository
) {
    /**
     * Observes system load.
     *
     * @return Flow emitting system load snapshots
     */
    operator fun invoke(): Flow<SystemLoad> {
        // Passes the repository flow through unchanged, so emission rate, buffering and lifetime
        // are set by the repository.
        return deviceRepository.observeSystemLoad()
    }
}
