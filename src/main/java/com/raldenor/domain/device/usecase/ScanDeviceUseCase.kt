package com.raldenor.domain.device.usecase

import com.raldenor.domain.device.model.DeviceInfo
import com.raldenor.domain.device.repository.DeviceRepository
import javax.inject.Inject

/**
 * Use case for scanning device hardware and returning DeviceInfo.
 *
 * Delegates to [DeviceRepository.scanDevice].
 */
class ScanDeviceUseCase @Inject constructor(
    private val deviceRepository: DeviceRepository
) {
    /**
     * Scans the device hardware.
     *
     * @return DeviceInfo for the device
     */
    suspend operator fun invoke(): DeviceInfo {
        // Nothing is cached here, so each call runs a fresh repository scan. Scan failures
        // propagate to the caller.
        return deviceRepository.scanDevice()
    }
}
