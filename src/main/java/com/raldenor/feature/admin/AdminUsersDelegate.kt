/*
 * Keeps the admin user list, its loading flag and its search query in a state flow, and sends
 * one-off success or error messages through a buffered channel exposed as a flow. A load fetches
 * page 1 from the repository, filtered by the current query, maps each server user into an
 * AdminUser and replaces the list. A search stores the query first and then triggers a load after
 * a 300 ms debounce, so that load reads the new query. A toggle patches only the matching entry,
 * and only after the server confirms it. applyTo copies the three user fields into a wider
 * AdminState.
 */
package com.raldenor.feature.admin

import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.repository.AdminRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AdminUsersDelegate(
    private val adminRepository: AdminRepository,
    private val scope: CoroutineScope,
) {

    private val _state = MutableStateFlow(UsersState())
    val state: StateFlow<UsersState> = _state.asStateFlow()

    /**
     * Buffered, so send does not suspend while no collector is listening until the buffer fills.
     * Because of receiveAsFlow, each effect reaches only one collector.
     */
    private val _effect = Channel<AdminEffect>(Channel.BUFFERED)
    val effect: Flow<AdminEffect> = _effect.receiveAsFlow()

    private var userSearchJob: Job? = null
    private var userLoadJob: Job? = null

    fun loadUsers() {
        // Cancelling the previous load stops an older, slower response from overwriting the list
        // that was loaded for a newer query.
        userLoadJob?.cancel()
        userLoadJob = scope.launch {
            _state.update { it.copy(usersLoading = true) }
            // The query is read inside the coroutine, after searchUsers has stored it. A blank or
            // whitespace-only query such as "  " becomes null, so the repository gets no filter.
            val search = _state.value.userSearchQuery.ifBlank { null }
            try {
                when (val result = adminRepository.getUsers(search, 1)) {
                    is Result.Success -> {
                        // A missing email becomes empty. The username falls back to the text
                        // before "@", for example "jo@host" gives "jo", and then to "Unknown". A
                        // banned user maps to inactive, and any anonymizedAt value marks the user
                        // as anonymized.
                        val mapped = result.data.users.map { user ->
                            AdminUser(
                                id = user.id,
                                email = user.email ?: "",
                                username = user.displayName
                                    ?: user.email?.substringBefore("@")
                                    ?: "Unknown",
                                isActive = !user.isBanned,
                                isAnonymized = user.anonymizedAt != null,
                                nodesCount = user.nodesCount,
                                totalCredits = user.totalEarnedCredits,
                                createdAt = user.createdAt.toEpochMilli(),
                                lastSeenAt = user.lastActiveAt?.toEpochMilli(),
                                avatarUrl = user.avatarUrl,
                                level = user.level,
                                riskScore = user.riskScore,
                                fraudSignals = user.fraudSignals,
                            )
                        }
                        // The whole list is replaced rather than appended to, because only page 1
                        // is ever requested.
                        _state.update { it.copy(usersLoading = false, users = mapped) }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(usersLoading = false) }
                        _effect.send(AdminEffect.ShowError("Failed to load users: ${result.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                // Rethrowing keeps a cancellation, such as one from a newer loadUsers call, from
                // being caught by the general handler below and shown as a load error.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(usersLoading = false) }
                _effect.send(AdminEffect.ShowError("Failed to load users: ${e.message ?: "Unexpected error"}"))
            }
        }
    }

    fun searchUsers(query: String) {
        _state.update { it.copy(userSearchQuery = query) }
        // Cancelling here only stops a pending delay. Once loadUsers has run, its load is a
        // separate coroutine in scope, which the next loadUsers call cancels before starting.
        userSearchJob?.cancel()
        // Debounce typing before reloading
        userSearchJob = scope.launch {
            delay(300)
            loadUsers()
        }
    }

    fun toggleUserActive(userId: String, active: Boolean) {
        // Toggles are not tracked as jobs, so several can run at once. If userId is not in the
        // current list, the list stays unchanged but the success message is still sent.
        scope.launch {
            try {
                when (val result = adminRepository.toggleUser(userId, active)) {
                    is Result.Success -> {
                        _state.update { s ->
                            s.copy(users = s.users.map { u ->
                                if (u.id == userId) u.copy(isActive = active) else u
                            })
                        }
                        _effect.send(
                            AdminEffect.ShowSuccess(
                                if (active) "User activated" else "User banned"
                            )
                        )
                    }
                    is Result.Error -> {
                        _effect.send(AdminEffect.ShowError("Failed to update user: ${result.error.message}"))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _effect.send(AdminEffect.ShowError("Failed to update user: ${e.message ?: "Unexpected error"}"))
            }
        }
    }

    fun applyTo(adminState: AdminState): AdminState {
        // The value is read once so that all three copied fields come from the same snapshot.
        val s = _state.value
        return adminState.copy(
            users = s.users,
            usersLoading = s.usersLoading,
            userSearchQuery = s.userSearchQuery,
        )
    }
}
