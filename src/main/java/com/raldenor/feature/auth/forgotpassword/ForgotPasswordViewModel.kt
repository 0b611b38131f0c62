package com.raldenor.feature.auth.forgotpassword

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.network.api.AuthApi
import com.raldenor.core.network.api.ForgotPasswordRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class ForgotPasswordState(
    val email: String = "",
    val isLoading: Boolean = false,
    val isSent: Boolean = false,
    val error: String? = null,
)

/**
 * Sends the password-reset request for the entered e-mail address.
 */
@HiltViewModel
class ForgotPasswordViewModel @Inject constructor(
    private val authApi: AuthApi,
) : ViewModel() {

    private val _state = MutableStateFlow(ForgotPasswordState())
    val state: StateFlow<ForgotPasswordState> = _state.asStateFlow()

    fun onEmailChanged(email: String) {
        _state.update { it.copy(email = email, error = null) }
    }

    fun submit() {
        val email = _state.value.email.trim()
        if (_state.value.isLoading) return
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _state.update { it.copy(error = "Invalid email address") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                val response = authApi.forgotPassword(ForgotPasswordRequest(email = email))
                if (response.isSuccessful) {
                    _state.update { it.copy(isLoading = false, isSent = true) }
                } else {
                    _state.update { it.copy(isLoading = false, error = "Request failed (${response.code()})") }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.message ?: "Network error") }
            }
        }
    }
}
