package com.raldenor.feature.settings

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.R
import com.raldenor.core.common.version.AppVersionProvider
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.network.api.UpdatePreferencesRequest
import com.raldenor.core.network.api.UserDeviceApi
import com.raldenor.core.network.api.VersionApi
import com.raldenor.domain.server.usecase.GenerateServerCredentialsUseCase
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val versionApi: VersionApi,
    private val appVersionProvider: AppVersionProvider,
    private val generateServerCredentialsUseCase: GenerateServerCredentialsUseCase,
    private val userDeviceApi: UserDeviceApi,
) : ViewModel() {

    private val _state = MutableStateFlow(SettingsState())
    /**
     * A buffered channel holds effects sent while no collector is active, and each effect is
     * received by only one collector.
     */
    private val _effect = Channel<SettingsEffect>(Channel.BUFFERED)

    /**
     * Check backend for available updates and show result.
     * Shows the update dialog when an update exists, otherwise a snackbar.
     */
    private fun checkForUpdates() {
        viewModelScope.launch {
            _state.update { it.copy(isCheckingForUpdates = true) }
            try {
                val currentVersionCode = appVersionProvider.versionCode
                val response = versionApi.checkVersion(
                    currentVersionCode = currentVersionCode,
                )
                if (response.isSuccessful) {
                    val body = response.body()
                    // A successful response with a null body is treated the same as "no update":
                    // the latest-version snackbar.
                    if (body != null && body.hasUpdate) {
                        _state.update {
                            it.copy(
                                isCheckingForUpdates = false,
                                updateAvailable = UpdateInfo(
                                    version = body.currentVersion,
                                    releaseNotes = body.releaseNotes,
                                    downloadUrl = body.downloadUrl,
                                    isForceUpdate = body.isForceUpdate,
                                    apkSizeBytes = body.apkSizeBytes,
                                ),
                                showUpdateDialog = true,
                            )
                        }
                    } else {
                        _state.update { it.copy(isCheckingForUpdates = false) }
                        sendSnackbar(R.string.settings_latest_version)
                    }
                } else {
                    _state.update { it.copy(isCheckingForUpdates = false) }
                    sendSnackbar(R.string.settings_update_check_error)
                }
            } catch (e: CancellationException) {
                // Both coroutine cancellation types share this class, so rethrowing here lets
                // cancellation propagate instead of being reported as a network error by the catch
                // below.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isCheckingForUpdates = false) }
                sendSnackbar(R.string.settings_network_error, listOf(e.message ?: "Unknown"))
            }
        }
    }

    /**
     * Dismiss the update available dialog.
     * Clears the showUpdateDialog flag.
     */
    private fun dismissUpdateDialog() {
        _state.update { it.copy(showUpdateDialog = false) }
    }

    /**
     * Emit an OpenDownloadUrl effect for the available update and dismiss the dialog.
     */
    private fun downloadUpdate() {
        // The update info is read before launching, so the effect carries the values present at
        // tap time. With no update info, nothing is sent and the dialog stays as is.
        val updateInfo = _state.value.updateAvailable ?: return
        viewModelScope.launch {
            _effect.send(SettingsEffect.OpenDownloadUrl(
                downloadUrl = updateInfo.downloadUrl,
                apkSizeBytes = updateInfo.apkSizeBytes,
            ))
        }
        // This runs without waiting for the send. Only the dialog flag is cleared, so
        // updateAvailable stays set.
        dismissUpdateDialog()
    }

    /**
     * Sync language preference to backend.
     * Best-effort, logs error but does not fail.
     */
    private suspend fun syncLanguageToBackend(localeCode: String?) {
        try {
            val request = UpdatePreferencesRequest(
                language = localeCode ?: "system",
            )
            userDeviceApi.updatePreferences(request)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("SettingsViewModel", "Language sync to backend failed", e)
        }
    }

    private fun generateApiKey() {
        val currentState = _state.value
        // The mode check runs before any coroutine starts, so in other modes the loading flag is
        // never set.
        if (currentState.nodeMode != NodeMode.PERSONAL_SERVER) {
            sendSnackbar(R.string.settings_switch_mode_first)
            return
        }
        viewModelScope.launch {
            try {
                // The flag is set inside the try so that the catch below also clears it if the use
                // case throws.
                _state.update { it.copy(isGeneratingApiKey = true) }

                val result = generateServerCredentialsUseCase()
                result.onSuccess { credentials ->
                    _state.update {
                        it.copy(
                            isGeneratingApiKey = false,
                            apiKey = credentials.apiKey,
                            nodeId = credentials.nodeId,
                        )
                    }
                    sendSnackbar(R.string.my_server_credentials_generated)
                }
                // A failed Result does not throw, so this branch handles it separately from the
                // catch.
                if (result.isFailure) {
                    _state.update { it.copy(isGeneratingApiKey = false) }
                    sendSnackbar(R.string.settings_api_key_failed)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                android.util.Log.e("SettingsViewModel", "Failed to generate API key", e)
                _state.update { it.copy(isGeneratingApiKey = false) }
                sendSnackbar(R.string.settings_api_key_failed)
            }
        }
    }

    companion object
}
