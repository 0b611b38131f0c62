/*
 * Saves the chosen node mode locally, then reports it to the backend with two best-effort calls:
 * one for the user, then one for the configured node. switchRole runs both steps in one
 * viewModelScope coroutine, so they happen in that order. syncNodeModeToBackend only logs failures
 * and lets nothing escape except cancellation. The node call is skipped when no node id is
 * configured or the id does not parse as a UUID.
 */
package com.raldenor.app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.network.api.NodeApi
import com.raldenor.core.network.api.NodeUpdateModeRequest
import com.raldenor.core.network.api.UserApi
import com.raldenor.core.network.api.UserUpdateModeRequest
import com.raldenor.domain.server.repository.NodeConfigRepository
import java.util.UUID
import java.util.concurrent.CancellationException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class RoleSwitchViewModel @Inject constructor(
    private val userPreferences: UserPreferences,
    private val nodeConfigRepository: NodeConfigRepository,
    private val nodeApi: NodeApi,
    private val userApi: UserApi
) : ViewModel() {

    /**
     * Mirrors the preference flow directly, so it reflects any role stored through selectRole.
     */
    val businessRoleSelected: Flow<Boolean> = userPreferences.isRoleSelected

    fun switchRole(mode: NodeMode) {
        viewModelScope.launch {
            // The preference is written before any network call, so the local role changes even if
            // both syncs fail.
            userPreferences.selectRole(mode)
            syncNodeModeToBackend(mode)
        }
    }

    private suspend fun syncNodeModeToBackend(mode: NodeMode) {
        val userModeResult = try {
            Result.success(userApi.updateNodeMode(UserUpdateModeRequest(mode = mode.code)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        userModeResult
            .onSuccess { response ->
                if (!response.isSuccessful) {
                    Timber.w("User mode sync failed with code=${response.code()}")
                }
            }
            .onFailure { error ->
                Timber.w(error, "User mode sync failed")
            }

        // A missing config, a missing id or an id of only spaces all end up as an empty string,
        // and the method returns here.
        val nodeId = nodeConfigRepository.getConfig()?.nodeId?.trim().orEmpty()
        if (nodeId.isBlank()) return

        // Node ids that are not valid UUIDs are not synced.
        val normalizedNodeId = try {
            // Round-tripping through UUID rewrites the id in canonical form, so an uppercase hex
            // id is sent in lowercase.
            UUID.fromString(nodeId).toString()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // An id that fails to parse ends the sync silently, with no log entry.
            return
        }
        val nodeModeResult = try {
            Result.success(nodeApi.updateNodeMode(normalizedNodeId, NodeUpdateModeRequest(mode = mode.code)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        nodeModeResult
            .onSuccess { response ->
                if (!response.isSuccessful) {
                    Timber.w("Node mode sync failed with code=${response.code()} for node=$normalizedNodeId")
                }
            }
            .onFailure { error ->
                Timber.w(error, "Node mode sync failed for node=$normalizedNodeId")
            }
    }
}
