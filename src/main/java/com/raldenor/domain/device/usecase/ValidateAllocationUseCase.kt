package com.raldenor.domain.device.usecase

import com.raldenor.domain.device.model.ResourceAllocation
import com.raldenor.domain.device.repository.DeviceRepository
import javax.inject.Inject

/**
 * Use case for validating and applying resource allocation changes.
 *
 * Validates the allocation before persisting.
 */
class ValidateAllocationUseCase @Inject constructor(
    private val deviceRepository: DeviceRepository
) {
    /**
     * Validates and saves the allocation if valid.
     *
     * @param allocation The allocation settings to validate
     * @return true if allocation was valid and saved, false otherwise
     */
    suspend fun save(allocation: ResourceAllocation): Boolean {
        // A rejected allocation never reaches the repository, so the stored allocation stays as it
        // was.
        if (!allocation.isValid()) return false
        // Repository failures propagate as exceptions, so false only ever means validation
        // rejected the allocation.
        deviceRepository.saveResourceAllocation(allocation)
        return true
    }

    /**
     * Gets the current allocation settings.
     *
     * @return Current ResourceAllocation
     */
    suspend fun get(): ResourceAllocation {
        return deviceRepository.getResourceAllocation()
    }
}
