/*
 * Drives the registration screen: it holds form fields, field errors and the loading flag in a
 * state flow, and sends one-off navigation and error events through a buffered channel. On
 * creation it pre-fills the referral code from the pending referral store. Intents from the UI
 * either edit one field or start registration. Registration first checks the form locally, then
 * runs submit, which reads the pending referral again, calls the use case and, only on success,
 * settles that referral.
 */
package com.raldenor.feature.auth.register

import android.content.Context
import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.R
import com.raldenor.core.common.referral.PendingReferralStore
import com.raldenor.core.common.referral.ReferralCandidates
import com.raldenor.core.common.result.Result
import com.raldenor.data.referral.PendingReferralSettlement
import com.raldenor.shared.auth.usecase.RegisterUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 注册页 ViewModel。
 *
 * 基于 MVI 合同实现注册逻辑：
 * - 客户端表单校验（邮箱格式、用户名长度、密码长度、确认密码一致性）
 * - 调用 RegisterUseCase 完成注册
 * - 通过 Effect Channel 驱动导航和错误提示
 * - 读取待发送的邀请码（如有），自动预填表单
 */
@HiltViewModel
class RegisterViewModel @Inject constructor(
    private val registerUseCase: RegisterUseCase,
    private val pendingReferralSettlement: PendingReferralSettlement,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * Every change goes through update with copy, so each change replaces the whole state and
     * fields not named keep their values.
     */
    private val _state = MutableStateFlow(RegisterState())
    val state: StateFlow<RegisterState> = _state.asStateFlow()

    /**
     * With a buffered channel, effects sent while nothing collects are held until collected, and
     * receiveAsFlow hands each effect to one collector only once.
     */
    private val _effect = Channel<RegisterEffect>(Channel.BUFFERED)
    val effect: Flow<RegisterEffect> = _effect.receiveAsFlow()

    init {
        loadPendingReferralCode()
    }

    /**
     * 从 PendingReferralStore 读取待发送的邀请码，存在时预填到状态中。
     */
    private fun loadPendingReferralCode() {
        // Here a failed store read is treated the same as having no code, while submit stops
        // registration when the same read fails.
        val pending = PendingReferralStore.from(context).sendable().getOrNull()
        val code = pending?.candidates?.primary
        // When there is no pending code, referralCode is set to null.
        _state.update { it.copy(referralCode = code) }
    }

    fun onIntent(intent: RegisterIntent) {
        when (intent) {
            is RegisterIntent.EmailChanged -> {
                // 输入变化时清除对应字段的错误提示
                _state.update {
                    it.copy(
                        email = intent.email,
                        emailError = null,
                        generalError = null,
                    )
                }
            }
            is RegisterIntent.UsernameChanged -> {
                _state.update {
                    it.copy(
                        username = intent.username,
                        usernameError = null,
                        generalError = null,
                    )
                }
            }
            is RegisterIntent.PasswordChanged -> {
                _state.update {
                    it.copy(
                        password = intent.password,
                        passwordError = null,
                        generalError = null,
                    )
                }
            }
            is RegisterIntent.ConfirmPasswordChanged -> {
                // Unlike the other field edits, this one leaves generalError in place.
                _state.update {
                    it.copy(
                        confirmPassword = intent.confirmPassword,
                        confirmPasswordError = null,
                    )
                }
            }
            is RegisterIntent.RegisterClicked -> register()
            is RegisterIntent.NavigateBack -> {
                // send is a suspend call, so it runs in a coroutine tied to the ViewModel's
                // lifetime.
                viewModelScope.launch { _effect.send(RegisterEffect.NavigateBack) }
            }
        }
    }

    /**
     * 执行注册流程。
     *
     * 先做表单客户端校验，校验通过后调用 [submit]。
     * 校验失败时不发送网络请求，直接在表单字段下显示错误。
     */
    private fun register() {
        // One snapshot feeds both the checks and the request, so edits made after the click do not
        // reach this submission.
        val currentState = _state.value

        // 客户端表单校验
        var emailError: Int? = null
        var usernameError: Int? = null
        var passwordError: Int? = null
        var confirmPasswordError: Int? = null

        if (currentState.email.isBlank()) {
            emailError = R.string.register_error_email_required
        } else if (!Patterns.EMAIL_ADDRESS.matcher(currentState.email).matches()) {
            emailError = R.string.register_error_email_invalid
        }

        // 用户名可选，但非空时需满足长度要求（3~30 字符）
        if (currentState.username.isNotBlank() && (currentState.username.length < 3 || currentState.username.length > 30)) {
            usernameError = R.string.register_error_username_length
        }

        // "" or "   " gets the required error. "abc12" (length 5) gets the minimum-length error.
        if (currentState.password.isBlank()) {
            passwordError = R.string.register_error_password_required
        } else if (currentState.password.length < 6) {
            passwordError = R.string.register_error_password_min_chars
        }

        // Two empty passwords count as matching, so only the password-required error shows in that
        // case.
        if (currentState.confirmPassword != currentState.password) {
            confirmPasswordError = R.string.register_error_passwords_mismatch
        }

        // 任一校验不通过则更新错误状态，不发起请求
        if (emailError != null || usernameError != null || passwordError != null || confirmPasswordError != null) {
            // All four fields are written together, so a field that now passes gets null and loses
            // its old error.
            _state.update {
                it.copy(
                    emailError = emailError,
                    usernameError = usernameError,
                    passwordError = passwordError,
                    confirmPasswordError = confirmPasswordError,
                )
            }
            return
        }

        viewModelScope.launch {
            submit(currentState)
        }
    }

    /**
     * 提交注册请求，并根据结果更新状态、发送 Effect。
     */
    internal suspend fun submit(currentState: RegisterState) {
        // Loading starts before the store read, so a failed read must reset it as well.
        _state.update { it.copy(isLoading = true, generalError = null) }

        // 读取待发送的邀请码；读取失败时不注册，直接提示服务器错误
        val pending = PendingReferralStore.from(context).sendable()
            .getOrElse {
                val message = context.getString(R.string.error_server)
                _state.update { it.copy(isLoading = false, generalError = message) }
                _effect.send(RegisterEffect.ShowError(message))
                // getOrElse is inline, so this return leaves submit itself and no request is sent.
                return
            }
        // 没有待发送的邀请码时使用空候选
        val candidates = pending?.candidates ?: ReferralCandidates.from(emptyList())

        // 用户名为空时传 null
        val usernameForApi = currentState.username.takeIf { it.isNotBlank() }

        val result = registerUseCase(
            email = currentState.email.trim().lowercase(),
            username = usernameForApi,
            password = currentState.password,
            referralCode = candidates.primary,
            referralFallbackCode = candidates.fallback,
        )

        when (result) {
            is Result.Success -> {
                // 注册成功后结算本次提交的邀请码
                pendingReferralSettlement.afterSignIn(pending)
                _state.update { it.copy(isLoading = false) }
                _effect.send(RegisterEffect.RegisterSuccess)
            }
            is Result.Error -> {
                _state.update {
                    it.copy(
                        isLoading = false,
                        generalError = result.error.message,
                    )
                }
                _effect.send(RegisterEffect.ShowError(result.error.message))
            }
            is Result.Loading -> { }
        }
    }
}
