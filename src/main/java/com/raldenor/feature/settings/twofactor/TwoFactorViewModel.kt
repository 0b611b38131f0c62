/*
 * A Hilt view model for the two-factor settings screen. The UI sends TwoFactorIntent values to
 * onIntent, which routes each to a handler that calls the auth repository and folds its Result
 * into one TwoFactorState flow. One-off notices such as errors and enable or disable confirmations
 * go through a separate effect stream instead of state. Status is loaded once at construction.
 * Enabling takes two calls: startEnable stores the pending secret, QR URL and backup codes, then
 * verifyAndEnable submits a six-digit code and clears the pending setup data.
 */
package com.raldenor.feature.settings.twofactor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.R
import com.raldenor.core.common.result.Result
import com.raldenor.data.repository.auth.AuthRepositoryImpl
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class TwoFactorViewModel @Inject constructor(
    private val authRepository: AuthRepositoryImpl
) : ViewModel() {

    private val _state = MutableStateFlow(TwoFactorState())
    val state: StateFlow<TwoFactorState> = _state.asStateFlow()

    /**
     * The buffered channel queues effects while no collector is active, and receiveAsFlow hands
     * each effect to a single collector once instead of replaying it like state.
     */
    private val _effect = Channel<TwoFactorEffect>(Channel.BUFFERED)
    val effect: Flow<TwoFactorEffect> = _effect.receiveAsFlow()

    init {
        // The repository is queried as soon as the view model is created, so isEnabled is filled
        // without the screen sending LoadStatus first.
        loadStatus()
    }

    fun onIntent(intent: TwoFactorIntent) {
        when (intent) {
            is TwoFactorIntent.LoadStatus -> loadStatus()
            is TwoFactorIntent.StartEnable -> startEnable()
            is TwoFactorIntent.VerifyCode -> verifyAndEnable(intent.code)
            is TwoFactorIntent.Disable -> disable(intent.password, intent.code)
            is TwoFactorIntent.UpdateCode -> updateCode(intent.code)
        }
    }

    private fun loadStatus() {
        viewModelScope.launch {
            // isLoading is set and the old error cleared before the suspending call. The Success
            // and Error branches reset isLoading, while a Loading result leaves the state as it
            // is.
            _state.update { it.copy(isLoading = true, error = null) }
            when (val result = authRepository.get2FAStatus()) {
                is Result.Success -> {
                    _state.update { it.copy(isEnabled = result.data, isLoading = false, error = null) }
                }
                is Result.Error -> {
                    _state.update { it.copy(error = result.error.message, isLoading = false) }
                    sendEffect(TwoFactorEffect.ShowError(result.error.message))
                }
                is Result.Loading -> {}
            }
        }
    }

    private fun startEnable() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            when (val result = authRepository.enable2FA()) {
                is Result.Success -> {
                    val data = result.data
                    // backupCodes set here are not cleared by verifyAndEnable; only a successful
                    // disable resets them.
                    _state.update { it.copy(
                        isLoading = false,
                        pendingSecret = data.secret,
                        qrCodeUrl = data.qrCodeUrl,
                        backupCodes = data.backupCodes,
                        error = null
                    ) }
                }
                is Result.Error -> {
                    _state.update { it.copy(error = result.error.message, isLoading = false) }
                    sendEffect(TwoFactorEffect.ShowError(result.error.message))
                }
                is Result.Loading -> {}
            }
        }
    }

    private fun verifyAndEnable(code: String) {
        // Only the length is checked here, so "12a456" passes. The state gets a literal English
        // message, while the effect carries the string resource.
        if (code.length != 6) {
            _state.update { it.copy(error = "Code must be 6 digits") }
            sendEffect(TwoFactorEffect.ShowErrorRes(R.string.two_factor_code_must_be_6_digits))
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            when (val result = authRepository.verify2FA(code)) {
                is Result.Success -> {
                    // The pending secret, QR URL and typed code are cleared so the setup inputs do
                    // not linger once 2FA is on.
                    _state.update { it.copy(
                        isEnabled = true,
                        isLoading = false,
                        pendingSecret = null,
                        qrCodeUrl = null,
                        verificationCode = "",
                        error = null
                    ) }
                    sendEffect(TwoFactorEffect.Enabled2FA)
                }
                is Result.Error -> {
                    val errMsg = result.error.message
                    _state.update { it.copy(error = errMsg, isLoading = false) }
                    sendEffect(TwoFactorEffect.ShowError(errMsg))
                }
                is Result.Loading -> {}
            }
        }
    }

    private fun disable(password: String, code: String) {
        // Checks run in order, so when both inputs are bad only the password error is reported.
        if (password.isEmpty()) {
            _state.update { it.copy(error = "Password is required") }
            sendEffect(TwoFactorEffect.ShowErrorRes(R.string.two_factor_password_is_required))
            return
        }
        if (code.length != 6) {
            _state.update { it.copy(error = "Code must be 6 digits") }
            sendEffect(TwoFactorEffect.ShowErrorRes(R.string.two_factor_code_must_be_6_digits))
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            when (val result = authRepository.disable2FA(password, code)) {
                is Result.Success -> {
                    // pendingSecret and qrCodeUrl are left unchanged here, and only backupCodes is
                    // nulled.
                    _state.update { it.copy(
                        isEnabled = false,
                        isLoading = false,
                        verificationCode = "",
                        backupCodes = null,
                        error = null
                    ) }
                    sendEffect(TwoFactorEffect.Disabled2FA)
                }
                is Result.Error -> {
                    val errMsg = result.error.message
                    _state.update { it.copy(error = errMsg, isLoading = false) }
                    sendEffect(TwoFactorEffect.ShowError(errMsg))
                }
                is Result.Loading -> {}
            }
        }
    }

    private fun updateCode(code: String) {
        // Non-digits are removed before truncating, so they do not count toward the six: "12-34
        // 5678" becomes "12345678" and then "123456".
        val filteredCode = code.filter { it.isDigit() }.take(6)
        _state.update { it.copy(verificationCode = filteredCode) }
    }

    private fun sendEffect(effect: TwoFactorEffect) {
        // send is a suspend call, so it is launched in viewModelScope to be usable from plain
        // functions. These launches are cancelled when the view model is cleared.
        viewModelScope.launch { _effect.send(effect) }
    }
}
