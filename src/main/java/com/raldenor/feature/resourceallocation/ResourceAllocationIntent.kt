/*
 * Lists the user actions on the resource allocation screen: Float percentage changes for CPU, RAM
 * and storage, integer VM limits, and save or retry clicks.
 */
package com.raldenor.feature.resourceallocation

sealed class ResourceAllocationIntent {
    /**
     * The three percentage intents carry Floats, while the VM intents below carry whole-number
     * Ints.
     */
    data class CpuChanged(val percentage: Float) : ResourceAllocationIntent()
    data class RamChanged(val percentage: Float) : ResourceAllocationIntent()
    data class StorageChanged(val percentage: Float) : ResourceAllocationIntent()
    data class VmRamChanged(val limitMb: Int) : ResourceAllocationIntent()
    data class VmStorageChanged(val limitMb: Int) : ResourceAllocationIntent()
    data class VmBatteryChanged(val stopPercent: Int) : ResourceAllocationIntent()
    data class VmNetworkChanged(val limitMbPer10s: Int) : ResourceAllocationIntent()
    data object SaveClicked : ResourceAllocationIntent()
    data object RetryClicked : ResourceAllocationIntent()
}
