/*
 * Backs a screen for editing how much CPU, RAM and storage the device gives, plus optional VM
 * limits. On creation it reads a device scan, the node mode, the saved allocation and the VM
 * limits, and merges them into one StateFlow. User intents edit that state, and a save intent
 * writes it back through the repository. One-off messages go out as snackbar effects over a
 * buffered channel, separate from the state.
 */
package com.raldenor.feature.resourceallocation

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.domain.device.model.ResourceAllocation
import com.raldenor.domain.device.model.ResourceCorridor
import com.raldenor.domain.device.model.VmLimits
import com.raldenor.domain.device.repository.DeviceRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

@HiltViewModel
class ResourceAllocationViewModel @Inject constructor(
    private val deviceRepository: DeviceRepository,
    private val userPreferences: UserPreferences,
) : ViewModel() {

    /**
     * Single source of UI state. Every intent and async result replaces it with a copy, so
     * collectors always see a whole snapshot.
     */
    private val _state = MutableStateFlow(ResourceAllocationState())
    val state: StateFlow<ResourceAllocationState> = _state.asStateFlow()

    /**
     * A buffered channel lets send return without waiting while there is room, even if no
     * collector is attached. Through receiveAsFlow, each effect reaches only one collector, unlike
     * the shared state.
     */
    private val _effect = Channel<ResourceAllocationEffect>(Channel.BUFFERED)
    val effect: Flow<ResourceAllocationEffect> = _effect.receiveAsFlow()

    init {
        // Loading starts when the ViewModel is created. Until it finishes, the state holds the
        // defaults of ResourceAllocationState.
        loadInitialData()
    }

    fun onIntent(intent: ResourceAllocationIntent) {
        // Slider intents store the raw value as given. VM limits are clamped to the corridor only
        // when saving.
        when (intent) {
            is ResourceAllocationIntent.CpuChanged     -> _state.update { it.copy(cpuPercentage = intent.percentage) }
            is ResourceAllocationIntent.RamChanged     -> _state.update { it.copy(ramPercentage = intent.percentage) }
            is ResourceAllocationIntent.StorageChanged -> _state.update { it.copy(storagePercentage = intent.percentage) }
            is ResourceAllocationIntent.VmRamChanged        -> _state.update { it.copy(vmRamLimitMb = intent.limitMb) }
            is ResourceAllocationIntent.VmStorageChanged    -> _state.update { it.copy(vmStorageLimitMb = intent.limitMb) }
            is ResourceAllocationIntent.VmNetworkChanged    -> _state.update { it.copy(vmNetworkLimitMbPer10s = intent.limitMbPer10s) }
            is ResourceAllocationIntent.VmBatteryChanged    -> _state.update { it.copy(vmBatteryStopPercent = intent.stopPercent) }
            is ResourceAllocationIntent.SaveClicked         -> saveAllocation()
            is ResourceAllocationIntent.RetryClicked -> {
                // Clearing the error and setting isLoading before reloading moves the UI from the
                // error view back to the loading view.
                _state.update { it.copy(isLoading = true, error = null) }
                loadInitialData()
            }
        }
    }

    /**
     * The device is scanned first because the corridor built from it is needed to clamp the stored
     * VM limits. All reads finish before a single state update, so a failure at any step leaves
     * the earlier values unchanged.
     */
    private fun loadInitialData() {
        viewModelScope.launch {
            try {
                val deviceInfo = deviceRepository.scanDevice()
                val corridor = ResourceCorridor.from(deviceInfo)
                // first() reads the current node mode once, so later changes to the preference are
                // not picked up here.
                val nodeMode = userPreferences.nodeMode.first()
                val allocation = deviceRepository.getResourceAllocation()
                val vmLimits = deviceRepository.getVmLimits().clampToCorridor(corridor)
                // Repository percentages are Ints widened to Float for the sliders, for example 40
                // becomes 40.0f. VM mode is on only for PERSONAL_SERVER.
                _state.update { current ->
                    current.copy(
                        cpuPercentage                = allocation.cpuPercent.toFloat(),
                        ramPercentage                = allocation.ramPercent.toFloat(),
                        storagePercentage            = allocation.storagePercent.toFloat(),
                        vmRamLimitMb                 = vmLimits.ramLimitMb,
                        vmStorageLimitMb             = vmLimits.storageLimitMb,
                        vmNetworkLimitMbPer10s       = vmLimits.networkLimitMbPer10s,
                        vmBatteryStopPercent         = vmLimits.batteryStopPercent,
                        corridor                     = corridor,
                        hasVmMode                    = nodeMode == NodeMode.PERSONAL_SERVER,
                        isLoading                    = false,
                    )
                }
            } catch (e: CancellationException) {
                // Rethrowing cancellation lets viewModelScope stop cleanly rather than having the
                // generic catch show it as an error.
                throw e
            } catch (e: Exception) {
                Log.w("ResourceAllocationVM", "loadInitialData error", e)
                _state.update { it.copy(isLoading = false, error = "Произошла ошибка. Попробуйте позже") }
            }
        }
    }

    private fun saveAllocation() {
        viewModelScope.launch {
            // Set before any work so the UI can disable saving while it runs.
            _state.update { it.copy(isSaving = true) }
            try {
                // A single snapshot is saved, so edits made while the save is running are not
                // included.
                val current = _state.value
                // toInt truncates, so 49.9f is saved as 49.
                deviceRepository.saveResourceAllocation(
                    ResourceAllocation(
                        cpuPercent     = current.cpuPercentage.toInt(),
                        ramPercent     = current.ramPercentage.toInt(),
                        storagePercent = current.storagePercentage.toInt(),
                    )
                )
                // Outside personal-server mode, only the three percentages are written.
                if (current.hasVmMode) {
                    // If no corridor was loaded, the limits are saved unclamped.
                    val clamped = VmLimits(
                        ramLimitMb               = current.vmRamLimitMb,
                        storageLimitMb           = current.vmStorageLimitMb,
                        networkLimitMbPer10s     = current.vmNetworkLimitMbPer10s,
                        batteryStopPercent       = current.vmBatteryStopPercent,
                    ).let { vm -> current.corridor?.let { vm.clampToCorridor(it) } ?: vm }
                    deviceRepository.saveVmLimits(clamped)
                    // Writing the clamped values back keeps the sliders in line with what was
                    // stored.
                    _state.update { it.copy(
                        vmRamLimitMb               = clamped.ramLimitMb,
                        vmStorageLimitMb           = clamped.storageLimitMb,
                        vmNetworkLimitMbPer10s     = clamped.networkLimitMbPer10s,
                        vmBatteryStopPercent       = clamped.batteryStopPercent,
                    ) }
                }
                // Sent only after every repository write has returned.
                _effect.send(ResourceAllocationEffect.ShowSnackbar("Настройки сохранены"))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("ResourceAllocationVM", "saveAllocation error", e)
                _effect.send(ResourceAllocationEffect.ShowSnackbar("Произошла ошибка. Попробуйте позже"))
            } finally {
                // Runs after success, error or cancellation, so isSaving is always reset.
                _state.update { it.copy(isSaving = false) }
            }
        }
    }
}
