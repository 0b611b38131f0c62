package com.raldenor.feature.auth.register

/**
 * Defaults give an empty idle form; null error fields mean no error.
 */
data class RegisterState(
    val email: String = "",
    val username: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val emailError: Int? = null,
    val usernameError: Int? = null,
    val passwordError: Int? = null,
    val confirmPasswordError: Int? = null,
    val generalError: String? = null,
    val referralCode: String? = null,
    val isLoading: Boolean = false,
)

sealed class RegisterIntent {
    data class EmailChanged(val email: String) : RegisterIntent()
    data class UsernameChanged(val username: String) : RegisterIntent()
    data class PasswordChanged(val password: String) : RegisterIntent()
    data class ConfirmPasswordChanged(val confirmPassword: String) : RegisterIntent()
    data object RegisterClicked : RegisterIntent()
    data object NavigateBack : RegisterIntent()
}

sealed class RegisterEffect {
    data object RegisterSuccess : RegisterEffect()
    data object NavigateBack : RegisterEffect()
    data class ShowError(val message: String) : RegisterEffect()
}
