package com.raldenor.feature.settings

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.cache.CacheCleaner
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.network.api.UserApi
import com.raldenor.shared.auth.session.AuthSessionCoordinator
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val securityPreferences: SecurityPreferences,
    val userPreferences: UserPreferences,
    private val userApi: UserApi,
    private val cacheCleaner: CacheCleaner,
    private val authSessionCoordinator: AuthSessionCoordinator,
) : ViewModel() {

    private val _state = MutableStateFlow(SettingsState())

    /**
     * Buffered, so sending an effect suspends only when the buffer is full. Each effect reaches
     * one collector once.
     */
    private val _effect = Channel<SettingsEffect>(Channel.BUFFERED)

    private fun refreshAdminStatus() {
        viewModelScope.launch {
            try {
                // A failed role request is ignored; only errors while applying the role are logged.
                val result = try {
                    Result.success(userApi.getMyRole())
                } catch (e: kotlinx.coroutines.CancellationException) {
                    // Cancellation is rethrown here and below so the coroutine still stops when
                    // viewModelScope is cancelled, rather than being treated as an ordinary
                    // failure.
                    throw e
                } catch (e: Exception) {
                    Result.failure(e)
                }
                result.onSuccess { response ->
                    if (response.isSuccessful) {
                        val role = response.body()?.profile?.role
                        // A missing body, profile or role counts as not admin. Only these two
                        // exact strings grant it.
                        val isAdmin = role == "admin" || role == "super_admin"
                        // A non-successful response leaves both the stored flag and the state
                        // unchanged.
                        securityPreferences.saveIsAdmin(isAdmin)
                        _state.update { it.copy(isAdmin = isAdmin) }
                    }
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("SettingsViewModel", "Failed to refresh admin status", e)
            }
        }
    }

    private fun logout() {
        viewModelScope.launch {
            _state.update { it.copy(isLoggingOut = true) }
            try {
                authSessionCoordinator.notifyManualLogout()
                securityPreferences.clearAuthData()
                userPreferences.clearUserSpecificData()
                cacheCleaner.clearAll()
                _effect.send(SettingsEffect.NavigateToLogin)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("SettingsViewModel", "Logout error", e)
                // Login is shown even when a step fails. Steps after the failing one are skipped.
                _effect.send(SettingsEffect.NavigateToLogin)
            } finally {
                // Runs on success, failure and cancellation, so the flag never stays set.
                _state.update { it.copy(isLoggingOut = false) }
            }
        }
    }

    companion object
}
