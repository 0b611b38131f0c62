/*
 * Drives a second-factor login screen: the UI sends intents to onIntent, which either cleans up
 * typed input in the state or launches a coroutine that checks the code locally, calls one of two
 * verification use cases and reports the outcome. Data that lasts (the entered codes, errors as
 * string resource ids, the verifying flag and whether backup entry is shown) lives in one
 * MutableStateFlow. One-off events such as success, error messages and navigating back go through
 * a buffered channel. Both verify paths rely on a userId read once from saved state at
 * construction.
 */
package com.raldenor.feature.auth.twofactor

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.R
import com.raldenor.core.common.result.Result
import com.raldenor.shared.auth.usecase.VerifyBackupCodeLoginUseCase
import com.raldenor.shared.auth.usecase.VerifyTwoFactorLoginUseCase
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
class TwoFactorVerifyViewModel @Inject constructor(
    private val verifyTwoFactorLoginUseCase: VerifyTwoFactorLoginUseCase,
    private val verifyBackupCodeLoginUseCase: VerifyBackupCodeLoginUseCase,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * A missing "userId" argument becomes an empty string, which init and both verify methods
     * treat as an invalid session.
     */
    private val userId: String = savedStateHandle["userId"] ?: ""

    private val _state = MutableStateFlow(TwoFactorVerifyState())
    val state: StateFlow<TwoFactorVerifyState> = _state.asStateFlow()

    /**
     * BUFFERED lets send queue events without suspending until the buffer fills, and receiveAsFlow
     * hands each event to one collector once, unlike the StateFlow, which replays its latest
     * value.
     */
    private val _effect = Channel<TwoFactorVerifyEffect>(Channel.BUFFERED)
    val effect: Flow<TwoFactorVerifyEffect> = _effect.receiveAsFlow()

    init {
        if (userId.isEmpty()) {
            // The error is sent before NavigateBack so it is queued first, and both wait in the
            // buffer until the screen starts collecting.
            viewModelScope.launch {
                _effect.send(TwoFactorVerifyEffect.ShowError("Invalid session. Please login again."))
                _effect.send(TwoFactorVerifyEffect.NavigateBack)
            }
        }
    }

    fun onIntent(intent: TwoFactorVerifyIntent) {
        when (intent) {
            is TwoFactorVerifyIntent.VerificationCodeChanged -> updateVerificationCode(intent.code)
            is TwoFactorVerifyIntent.VerifyCode -> verifyCode()
            is TwoFactorVerifyIntent.ShowBackupCodeInput -> showBackupCodeInput()
            is TwoFactorVerifyIntent.HideBackupCodeInput -> hideBackupCodeInput()
            is TwoFactorVerifyIntent.BackupCodeChanged -> updateBackupCode(intent.code)
            is TwoFactorVerifyIntent.VerifyBackupCode -> verifyBackupCode()
        }
    }

    private fun updateVerificationCode(code: String) {
        // Example: "12a-34567" keeps the digits "1234567", then take(6) gives "123456". Each edit
        // also clears any earlier error.
        val filteredCode = code.filter { it.isDigit() }.take(6)
        _state.update {
            it.copy(
                verificationCode = filteredCode,
                verificationError = null
            )
        }
    }

    private fun verifyCode() {
        viewModelScope.launch {
            val code = _state.value.verificationCode

            // The length check runs before the session check, so an incomplete code shows a field
            // error even when userId is empty.
            if (code.length != 6) {
                _state.update { it.copy(verificationError = R.string.two_factor_code_invalid) }
                return@launch
            }

            if (userId.isEmpty()) {
                _effect.send(TwoFactorVerifyEffect.ShowError("Invalid session. Please login again."))
                return@launch
            }

            // The flag is set before the suspending call, and both the Success and Error branches
            // set it back to false.
            _state.update { it.copy(isVerifying = true) }

            when (val result = verifyTwoFactorLoginUseCase(userId, code)) {
                is Result.Success -> {
                    _state.update { it.copy(isVerifying = false) }
                    _effect.send(TwoFactorVerifyEffect.VerificationSuccess)
                }
                is Result.Error -> {
                    // Error code 429 maps to the rate-limit message, and every other error code
                    // shows the same invalid-code message.
                    val errorRes = when (result.error.code) {
                        429 -> R.string.two_factor_rate_limited
                        else -> R.string.two_factor_code_invalid
                    }
                    _state.update {
                        it.copy(
                            isVerifying = false,
                            verificationError = errorRes
                        )
                    }
                }
                is Result.Loading -> { }
            }
        }
    }

    private fun showBackupCodeInput() {
        _state.update {
            it.copy(
                showBackupCodeInput = true
            )
        }
    }

    /**
     * Hiding clears the backup code and its error so that reopening starts empty, while the
     * six-digit code is left as it was.
     */
    private fun hideBackupCodeInput() {
        _state.update {
            it.copy(
                showBackupCodeInput = false,
                backupCode = "",
                backupCodeError = null
            )
        }
    }

    private fun updateBackupCode(code: String) {
        // Example: "ab12-cd34x" passes the filter unchanged, take(9) gives "ab12-cd34", and
        // uppercase gives "AB12-CD34". The nine-character limit allows eight characters plus one
        // dash.
        val filteredCode = code.filter { it.isLetterOrDigit() || it == '-' }
            .take(9)
            .uppercase()
        _state.update {
            it.copy(
                backupCode = filteredCode,
                backupCodeError = null
            )
        }
    }

    private fun verifyBackupCode() {
        viewModelScope.launch {
            val code = _state.value.backupCode
            // Dashes are removed only for the length check, and the use case receives the code as
            // typed. For example, "AB12-CD34" passes with 8 characters, while "AB-12-CD3" leaves 7
            // and fails.
            val codeWithoutDash = code.replace("-", "")

            if (codeWithoutDash.length != 8) {
                _state.update { it.copy(backupCodeError = R.string.two_factor_backup_code_invalid) }
                return@launch
            }

            if (userId.isEmpty()) {
                _effect.send(TwoFactorVerifyEffect.ShowError("Invalid session. Please login again."))
                return@launch
            }

            _state.update { it.copy(isVerifying = true) }

            when (val result = verifyBackupCodeLoginUseCase(userId, code)) {
                is Result.Success -> {
                    _state.update { it.copy(isVerifying = false) }
                    _effect.send(TwoFactorVerifyEffect.VerificationSuccess)
                }
                is Result.Error -> {
                    // This uses the same 429 mapping as verifyCode, but other failures use the
                    // backup-code message and are shown on the backup field.
                    val errorRes = when (result.error.code) {
                        429 -> R.string.two_factor_rate_limited
                        else -> R.string.two_factor_backup_code_invalid
                    }
                    _state.update {
                        it.copy(
                            isVerifying = false,
                            backupCodeError = errorRes
                        )
                    }
                }
                is Result.Loading -> { }
            }
        }
    }
}
