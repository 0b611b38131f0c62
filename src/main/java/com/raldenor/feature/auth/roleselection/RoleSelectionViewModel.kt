/*
 * Drives the role selection screen: it exposes a state flow of the chosen node mode, loading flag
 * and sync error, plus a one-shot effect stream for navigation and error messages. On creation it
 * fills the selection from the stored mode unless the user has already picked one. Intents from
 * the UI go through onIntent. Confirming a role stores it locally, then reports it to the user
 * service, whose failure stops navigation, then to the node service, whose failure is only logged.
 * The exchange entry instead checks the logged-in user id, records it, and navigates only if the
 * session is still the same.
 */
package com.raldenor.feature.auth.roleselection

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.network.api.NodeApi
import com.raldenor.core.network.api.NodeUpdateModeRequest
import com.raldenor.core.network.api.UserApi
import com.raldenor.core.network.api.UserUpdateModeRequest
import com.raldenor.domain.server.repository.NodeConfigRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class RoleSelectionViewModel @Inject constructor(
    private val userPreferences: UserPreferences,
    private val nodeConfigRepository: NodeConfigRepository,
    private val nodeApi: NodeApi,
    private val userApi: UserApi,
    private val securityPreferences: SecurityPreferences
) : ViewModel() {

    companion object {
        private const val TAG = "RoleSelectionVM"
    }

    /**
     * Every change goes through update, which applies the change atomically, so coroutines running
     * at the same time do not overwrite each other's fields.
     */
    private val _state = MutableStateFlow(RoleSelectionState())
    val state: StateFlow<RoleSelectionState> = _state.asStateFlow()

    /**
     * Buffered, so effects sent while nothing collects are kept until a collector arrives;
     * receiveAsFlow hands each effect to a single collector, so each navigation fires once.
     */
    private val _effect = Channel<RoleSelectionEffect>(Channel.BUFFERED)
    val effect: Flow<RoleSelectionEffect> = _effect.receiveAsFlow()

    init {
        loadCurrentRole()
    }

    private fun loadCurrentRole() {
        viewModelScope.launch {
            // Takes a single value from the stored mode; if none is available, the default state
            // stays as it is.
            val currentMode = userPreferences.nodeMode.firstOrNull() ?: return@launch
            _state.update { 
                // A user selection made before this read finished wins over the stored mode.
                if (!it.isModeSelectedByUser) {
                    it.copy(selectedMode = currentMode)
                } else {
                    it
                }
            }
        }
    }

    fun onIntent(intent: RoleSelectionIntent) {
        when (intent) {
            is RoleSelectionIntent.ModeSelected -> selectMode(intent.mode)
            is RoleSelectionIntent.RoleTapped -> {
                // selectMode updates state synchronously, so the coroutine in saveAndProceed reads
                // the tapped mode.
                selectMode(intent.mode)
                saveAndProceed()
            }
            is RoleSelectionIntent.ExchangeTapped -> openExchange()
            is RoleSelectionIntent.ContinueClicked -> saveAndProceed()
            is RoleSelectionIntent.SkipClicked -> skipToDefault()
            is RoleSelectionIntent.RetrySync -> retrySync()
            is RoleSelectionIntent.DismissError -> _state.update { it.copy(syncError = null) }
        }
    }

    private fun selectMode(mode: NodeMode) {
        _state.update { it.copy(selectedMode = mode, isModeSelectedByUser = true, syncError = null) }
    }

    private fun openExchange() {
        // Ignores repeated taps while a save or exchange entry is in progress.
        if (_state.value.isLoading) return
        _state.update { it.copy(isLoading = true, syncError = null) }
        viewModelScope.launch {
            try {
                // Accepts only an id that is non-blank, at most 128 characters long and without
                // leading or trailing whitespace; for example " abc" fails the trim check and
                // becomes null.
                val actorId = securityPreferences.getUserId()
                    ?.takeIf { it.isNotBlank() && it.length <= 128 && it == it.trim() }

                if (!securityPreferences.isLoggedIn() || actorId == null) {
                    _effect.send(RoleSelectionEffect.ShowExchangeEntryError)
                    return@launch
                }

                userPreferences.selectExchangeEntry(actorId)
                // Re-reads the session after the write: if the user logged out or switched
                // accounts in the meantime, navigation is refused and an error effect is sent.
                if (securityPreferences.isLoggedIn() && securityPreferences.getUserId() == actorId) {
                    _effect.send(RoleSelectionEffect.NavigateToExchange)
                } else {
                    _effect.send(RoleSelectionEffect.ShowExchangeEntryError)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _effect.send(RoleSelectionEffect.ShowExchangeEntryError)
            } finally {
                // Runs on every exit path, including the early return, so the loading flag is
                // always cleared.
                _state.update { it.copy(isLoading = false) }
            }
        }
    }

    private fun skipToDefault() {
        // 跳过时默认为 NETWORK_PROVIDER 模式，然后继续
        _state.update { it.copy(selectedMode = NodeMode.NETWORK_PROVIDER, isModeSelectedByUser = false) }
        // isModeSelectedByUser is false here, so the mode is marked as a default rather than a
        // user pick.
        saveAndProceed()
    }

    private fun saveAndProceed() {
        // Returns without saving while a previous save or exchange entry is still loading.
        if (_state.value.isLoading) return
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, syncError = null) }

            // Read after the loading update, so it reflects the latest selection, including one
            // set just before by RoleTapped or SkipClicked.
            val selectedMode = _state.value.selectedMode

            // 1. 保存本地状态
            userPreferences.selectRole(selectedMode)

            // 2. 同步到后端
            val syncSuccess = syncNodeModeToBackend(selectedMode)

            _state.update { it.copy(isLoading = false) }

            // On failure no effect is sent here; syncNodeModeToBackend has already set syncError
            // and sent ShowSyncError, and RetrySync repeats the sequence.
            if (syncSuccess) {
                _effect.send(RoleSelectionEffect.NavigateToMode(selectedMode))
            }
            // If sync failed, syncError is already set by syncNodeModeToBackend
        }
    }

    /**
     * This saves the currently selected role locally again and repeats the backend sync, so
     * local and server state stay the same even if the selection changed after saveAndProceed.
     */
    private fun retrySync() {
        // Repeats the same store-then-sync sequence as saveAndProceed and navigates on the same
        // condition.
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, syncError = null) }

            val selectedMode = _state.value.selectedMode
            userPreferences.selectRole(selectedMode)
            val syncSuccess = syncNodeModeToBackend(selectedMode)

            _state.update { it.copy(isLoading = false) }

            if (syncSuccess) {
                _effect.send(RoleSelectionEffect.NavigateToMode(selectedMode))
            }
        }
    }

    /**
     * Returns false only when the user service call throws or answers with a non-2xx status; a
     * missing or malformed node id, or any node service failure, still returns true.
     */
    private suspend fun syncNodeModeToBackend(mode: NodeMode): Boolean {
        val modeCode = mode.code
        var hasNetworkError = false

        Log.d(TAG, "syncNodeModeToBackend: syncing mode=$mode (code=$modeCode)")

        // Notify user center
        val userResult = try {
            Result.success(userApi.updateNodeMode(UserUpdateModeRequest(mode.code)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        userResult.onSuccess { response ->
            Log.d(TAG, "syncNodeModeToBackend: response code=${response.code()}, isSuccessful=${response.isSuccessful}")
            if (!response.isSuccessful) {
                Log.w(TAG, "User mode sync failed with code=${response.code()}")
                val errorBody = try {
                    // Reading the error body can throw; the fallback text keeps logging from
                    // turning a failed response into an exception.
                    response.errorBody()?.string()
                } catch (e: Exception) {
                    "Unable to read error body"
                }
                Log.w(TAG, "Error body: $errorBody")
                hasNetworkError = true
            }
        }.onFailure { error ->
            Log.w(TAG, "User mode sync failed", error)
            hasNetworkError = true
        }

        // If user center sync failed, stop here
        if (hasNetworkError) {
            // Stored in state for inline display and also sent as an effect for one-off feedback;
            // DismissError and the next sync attempt clear it.
            val errorMsg = "Failed to sync role with server. Please check your connection and try again."
            _state.update { it.copy(syncError = errorMsg) }
            _effect.send(RoleSelectionEffect.ShowSyncError(errorMsg))
            return false
        }

        // A missing config or node id becomes an empty string, which skips the node call.
        val nodeId = nodeConfigRepository.getConfig()?.nodeId?.trim().orEmpty()
        if (nodeId.isBlank()) {
            // No node configured yet - still successful
            return true
        }

        // Validate UUID format before making API call
        val validUuid = try {
            // Parsing normalizes the id to canonical lowercase form, e.g.
            // "123E4567-E89B-12D3-A456-426614174000" becomes
            // "123e4567-e89b-12d3-a456-426614174000"; a string that does not parse skips the node
            // call but still counts as success.
            UUID.fromString(nodeId).toString()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        if (validUuid == null) {
            return true
        }

        // Notify node agent (best-effort)
        val nodeResult = try {
            Result.success(nodeApi.updateNodeMode(validUuid, NodeUpdateModeRequest(mode.code)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        // Results are only logged; the return value does not depend on them.
        nodeResult.onSuccess { response ->
            if (!response.isSuccessful) {
                Log.w(TAG, "Node mode sync failed with code=${response.code()} for node=$validUuid")
            }
        }.onFailure { error ->
            Log.w(TAG, "Node mode sync failed for node=$validUuid", error)
        }

        // Node agent sync failure is treated as success
        return true
    }
}
