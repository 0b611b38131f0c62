/*
 * Holds the settings screen's state in a StateFlow and sends one-time snackbar effects through a
 * buffered channel. Node-mode sync calls the user endpoint and then, when the stored node id
 * parses as a UUID, the node endpoint. Any failure from either call is reported with a single
 * snackbar. Wallet status is loaded into state, with a loading flag that is set before the request
 * and cleared on every path that does not cancel. The companion factory builds the view model from
 * the same dependencies that its constructor takes.
 */
package com.raldenor.feature.settings

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.R
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.network.api.InvestorCabinetApi
import com.raldenor.core.network.api.NodeApi
import com.raldenor.core.network.api.NodeUpdateModeRequest
import com.raldenor.core.network.api.UserApi
import com.raldenor.core.network.api.UserUpdateModeRequest
import com.raldenor.domain.server.repository.NodeConfigRepository
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import retrofit2.Response

class SettingsViewModel(
    private val getSettingsUseCase: GetSettingsUseCase,
    private val updateThemeUseCase: UpdateThemeUseCase,
    private val updateCurrencyUseCase: UpdateCurrencyUseCase,
    private val updateLanguageUseCase: UpdateLanguageUseCase,
    private val updateTimeZoneUseCase: UpdateTimeZoneUseCase,
    private val updateBiometricUseCase: UpdateBiometricUseCase,
    private val getTrackedDescriptorsUseCase: GetTrackedDescriptorsUseCase,
    private val csvExporter: CsvExporter,
    private val nodeApi: NodeApi,
    private val userApi: UserApi,
    private val localizationManager: LocalizationManager,
    private val nodeConfigRepository: NodeConfigRepository,
    private val torRepository: TorRepository,
    private val backupApi: BackupApi,
    private val investorApi: InvestorCabinetApi
) : ViewModel() {

    /**
     * Each variant carries the value for one kind of save, and ReSync carries none. Inside this
     * class the name NodeMode would refer to the nested variant, so that variant names the
     * datastore type by its full name.
     */
    private sealed class SaveOperation {
        data class Theme(val mode: ThemeMode) : SaveOperation()
        data class Currency(val display: CurrencyDisplay) : SaveOperation()
        data class TimeZone(val zoneId: String) : SaveOperation()
        data class Biometric(val enabled: Boolean) : SaveOperation()
        data class NodeMode(val mode: com.raldenor.core.data.datastore.NodeMode) : SaveOperation()
        data object ReSync : SaveOperation()
    }

    /**
     * Mutable backing for state. Changes go through update so that concurrent coroutines apply
     * read-modify-write atomically.
     */
    private val _state = MutableStateFlow(SettingsState())
    val state: StateFlow<SettingsState> = _state.asStateFlow()

    /**
     * With BUFFERED capacity, effects sent while no one collects wait in the buffer. receiveAsFlow
     * hands each effect to only one collector, so an effect is shown once rather than replayed.
     */
    private val _effect = Channel<SettingsEffect>(Channel.BUFFERED)
    val effect = _effect.receiveAsFlow()
    private val saveMutex = Mutex()

    /**
     * Sends the mode code to the user API and then to the node API, recording any failure in
     * syncFailed instead of throwing. A thrown exception and a non-successful HTTP response both
     * count as failures.
     */
    private suspend fun syncNodeModeToBackend(mode: NodeMode) {
        var syncFailed = false

        // Cancellation is rethrown; any other exception is treated as a failed sync.
        val userResult: Result<Response<*>> = try {
            Result.success(
                userApi.updateNodeMode(
                    UserUpdateModeRequest(mode = mode.code)
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        // A response counts as failed when it is not successful, which Retrofit defines as any
        // code outside 200 to 299.
        userResult.onSuccess { response ->
            if (!response.isSuccessful) {
                Log.w(TAG, "User mode sync failed code=${response.code()}")
                syncFailed = true
            }
        }.onFailure { error ->
            Log.w(TAG, "User mode sync failed", error)
            syncFailed = true
        }

        // A missing config, a missing nodeId or an all-whitespace id all end up blank here, and
        // the node call is then skipped.
        val nodeId = nodeConfigRepository.getConfig()?.nodeId?.trim().orEmpty()
        if (nodeId.isNotBlank()) {
            // Parsing normalises the id, so " 123E4567-E89B-12D3-A456-426614174000 " is trimmed
            // and then becomes "123e4567-e89b-12d3-a456-426614174000". A malformed id gives null.
            val normalizedNodeId = try {
                UUID.fromString(nodeId).toString()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            // A malformed id skips the node call without setting syncFailed, so the user sees no
            // error for it.
            if (normalizedNodeId != null) {
                val nodeResult: Result<Response<*>> = try {
                    Result.success(
                        nodeApi.updateNodeMode(
                            nodeId = normalizedNodeId,
                            request = NodeUpdateModeRequest(mode = mode.code)
                        )
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Result.failure(e)
                }
                nodeResult.onSuccess { response ->
                    if (!response.isSuccessful) {
                        Log.w(TAG, "Node mode sync failed code=${response.code()} for node=$normalizedNodeId")
                        syncFailed = true
                    }
                }.onFailure { error ->
                    Log.w(TAG, "Node mode sync failed for node=$normalizedNodeId", error)
                    syncFailed = true
                }
            }
        }

        // Only one snackbar is sent, even when both the user call and the node call failed.
        if (syncFailed) {
            sendSnackbar(R.string.settings_mode_sync_error)
        }
    }

    /**
     * Launches a separate coroutine, so the caller never suspends, even if the effect buffer is
     * full.
     */
    private fun sendSnackbar(messageRes: Int, args: List<Any> = emptyList()) {
        viewModelScope.launch {
            _effect.send(
                SettingsEffect.ShowSnackbar(
                    messageRes = messageRes,
                    messageArgs = args
                )
            )
        }
    }

    /**
     * Sets walletLoading, fetches the status and, on a successful response, replaces all four
     * wallet fields from the body. A null body clears them.
     */
    private fun loadWalletStatus() {
        viewModelScope.launch {
            _state.update { current ->
                current.copy(walletLoading = true)
            }
            try {
                val response = investorApi.getWalletStatus()
                if (response.isSuccessful) {
                    val status = response.body()
                    _state.update { current ->
                        current.copy(
                            walletAddress = status?.currentAddress?.trim()?.takeIf { it.isNotBlank() },
                            walletPending = status?.pending == true,
                            walletPendingAddress = status?.change?.newAddress,
                            walletFreezeUntil = status?.change?.freezeUntil,
                            walletLoading = false
                        )
                    }
                }
                // Reached after a successful or a non-successful response. A non-successful
                // response keeps the previous wallet fields and only stops the loading flag.
                _state.update { current ->
                    current.copy(walletLoading = false)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { current ->
                    current.copy(walletLoading = false)
                }
            }
        }
    }

    companion object {
        /**
         * Builds a factory that returns a new SettingsViewModel for every call, whatever
         * modelClass is requested.
         */
        fun factory(
            getSettingsUseCase: GetSettingsUseCase,
            updateThemeUseCase: UpdateThemeUseCase,
            updateCurrencyUseCase: UpdateCurrencyUseCase,
            updateLanguageUseCase: UpdateLanguageUseCase,
            updateTimeZoneUseCase: UpdateTimeZoneUseCase,
            updateBiometricUseCase: UpdateBiometricUseCase,
            getTrackedDescriptorsUseCase: GetTrackedDescriptorsUseCase,
            csvExporter: CsvExporter,
            nodeApi: NodeApi,
            userApi: UserApi,
            localizationManager: LocalizationManager,
            nodeConfigRepository: NodeConfigRepository,
            torRepository: TorRepository,
            backupApi: BackupApi,
            investorApi: InvestorCabinetApi
        ) = object : ViewModelProvider.Factory {
            // The cast is unchecked, so requesting a different ViewModel class fails only where
            // the caller uses the result as that type.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return SettingsViewModel(
                    getSettingsUseCase,
                    updateThemeUseCase,
                    updateCurrencyUseCase,
                    updateLanguageUseCase,
                    updateTimeZoneUseCase,
                    updateBiometricUseCase,
                    getTrackedDescriptorsUseCase,
                    csvExporter,
                    nodeApi,
                    userApi,
                    localizationManager,
                    nodeConfigRepository,
                    torRepository,
                    backupApi,
                    investorApi
                ) as T
            }
        }

        private const val TAG = "SettingsViewModel"
        /**
         * IANA time-zone identifiers, kept in a fixed order.
         */
        private val TIME_ZONE_IDS = listOf(
            "UTC",
            "Europe/Kyiv",
            "Europe/London",
            "Europe/Berlin",
            "Europe/Moscow",
            "Asia/Dubai",
            "Asia/Singapore",
            "Asia/Tokyo",
            "Australia/Sydney",
            "America/New_York",
            "America/Chicago",
            "America/Denver",
            "America/Los_Angeles",
            "America/Sao_Paulo"
        )
    }
}
