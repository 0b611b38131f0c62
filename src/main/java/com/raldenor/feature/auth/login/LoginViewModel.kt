/*
 * Runs the login screen. Screen state lives in a StateFlow, and one-shot effects go out through a
 * buffered channel that is exposed as a Flow. Construction starts loading the OAuth provider list
 * and checks whether Google Play services is installed. The screen passes every user action to
 * onIntent. From there the code checks email and password input, starts a Google, Yandex or GitHub
 * sign-in, or runs an update check. Before each OAuth login it reads a pending referral context,
 * and it settles that referral only after a successful sign-in.
 */
package com.raldenor.feature.auth.login

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.R
import com.raldenor.core.common.referral.PendingReferralContext
import com.raldenor.core.common.referral.PendingReferralStore
import com.raldenor.core.common.result.Result
import com.raldenor.core.common.version.AppVersionProvider
import com.raldenor.core.network.api.VersionApi
import com.raldenor.data.referral.PendingReferralSettlement
import com.raldenor.data.repository.auth.OAuthManager
import com.raldenor.shared.auth.usecase.GetOAuthProvidersUseCase
import com.raldenor.shared.auth.usecase.LoginUseCase
import com.raldenor.shared.auth.usecase.LoginWithOAuthUseCase
import com.raldenor.shared.domain.auth.AuthError
import com.raldenor.shared.domain.auth.AuthLoginResult
import com.raldenor.shared.network.auth.OAuthProviderType
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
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
 * Hilt builds this ViewModel and injects the login use cases, the OAuth manager, the version
 * sources, the referral settlement and the application context.
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val loginUseCase: LoginUseCase,
    private val loginWithOAuthUseCase: LoginWithOAuthUseCase,
    private val getOAuthProvidersUseCase: GetOAuthProvidersUseCase,
    private val oauthManager: OAuthManager,
    private val appVersionProvider: AppVersionProvider,
    private val versionApi: VersionApi,
    private val pendingReferralSettlement: PendingReferralSettlement,
    @ApplicationContext private val context: Context
) : ViewModel() {

    companion object {
        /**
         * Used when the provider request fails or when normalization keeps no known provider, so
         * all three sign-in buttons can still appear.
         */
        private val FALLBACK_OAUTH_PROVIDERS = listOf("google", "yandex", "github")
    }

    /**
     * Only the version name is set here; every other field starts at LoginState's default.
     */
    private val _state = MutableStateFlow(LoginState(appVersion = appVersionProvider.versionName))
    val state: StateFlow<LoginState> = _state.asStateFlow()

    /**
     * The channel is buffered, so effects sent while no collector is active wait in the buffer.
     * Because of receiveAsFlow, each effect reaches only one collector.
     */
    private val _effect = Channel<LoginEffect>(Channel.BUFFERED)
    val effect: Flow<LoginEffect> = _effect.receiveAsFlow()

    /**
     * The provider load runs in a launched coroutine. The Google Play services check runs
     * synchronously during construction.
     */
    init {
        loadOAuthProviders()
        checkGooglePlayServicesAvailability()
    }

    /**
     * If the store's sendable result is a failure, this sends a server-error effect and returns
     * null. Each OAuth login that gets null clears its loading flag and stops without calling the
     * use case.
     */
    private suspend fun pendingReferral(): PendingReferralContext? {
        return PendingReferralStore.from(context).sendable().getOrElse {
            _effect.send(LoginEffect.ShowError(context.getString(R.string.error_server)))
            null
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent. The flag is written
     * only in that case, so otherwise it keeps LoginState's default.
     */
    private fun checkGooglePlayServicesAvailability() {
        val hasGms = try {
            context.packageManager.getPackageInfo("com.google.android.gms", 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
        if (!hasGms) {
            _state.update { it.copy(isGooglePlayServicesAvailable = false) }
        }
    }

    private fun loadOAuthProviders() {
        viewModelScope.launch {
            _state.update { it.copy(isLoadingProviders = true) }
            // A Success is normalized, and an Error falls back to the fixed list. Either outcome
            // clears the loading flag, while Loading keeps it set.
            when (val result = getOAuthProvidersUseCase()) {
                is Result.Success -> _state.update {
                    it.copy(
                        oauthProviders = normalizeOAuthProviders(result.data),
                        isLoadingProviders = false
                    )
                }
                is Result.Error -> _state.update {
                    it.copy(
                        oauthProviders = FALLBACK_OAUTH_PROVIDERS,
                        isLoadingProviders = false
                    )
                }
                is Result.Loading -> _state.update { it.copy(isLoadingProviders = true) }
            }
        }
    }

    /**
     * Each name is trimmed and lowercased, then known aliases are mapped and unknown names
     * dropped. For example, [" Google_OAuth ", "googleid", "vk"] becomes "google", "google", null,
     * and distinct reduces it to ["google"]. ["vk"] alone maps to nothing, so the fallback list is
     * returned.
     */
    private fun normalizeOAuthProviders(rawProviders: List<String>): List<String> {
        val mapped = rawProviders.mapNotNull { raw ->
            when (raw.trim().lowercase()) {
                "google", "google_oauth", "googleid" -> "google"
                "yandex", "yandex_oauth" -> "yandex"
                "github", "git_hub" -> "github"
                else -> null
            }
        }.distinct()

        return mapped.ifEmpty { FALLBACK_OAUTH_PROVIDERS }
    }

    fun onIntent(intent: LoginIntent) {
        when (intent) {
            is LoginIntent.EmailChanged -> _state.update {
                // Editing a field clears its own error and the general error. An error on the
                // other field stays until that field is edited or a new login is tried.
                it.copy(email = intent.email, emailError = null, generalError = null)
            }
            is LoginIntent.PasswordChanged -> _state.update {
                it.copy(password = intent.password, passwordError = null, generalError = null)
            }
            is LoginIntent.LoginClicked -> login()
            is LoginIntent.NavigateToRegister -> viewModelScope.launch { _effect.send(LoginEffect.NavigateToRegister) }
            is LoginIntent.GoogleSignIn -> signInWithGoogle(intent.activityContext)
            is LoginIntent.YandexSignInClicked -> viewModelScope.launch {
                // A null intent from the OAuth manager means Yandex is not set up, so the user
                // gets an error effect instead of a redirect.
                oauthManager.getYandexAuthIntent()?.let { authIntent ->
                    _effect.send(LoginEffect.OpenYandexAuth(authIntent))
                } ?: _effect.send(LoginEffect.ShowError("Yandex Sign-In not configured"))
            }
            is LoginIntent.GitHubSignInClicked -> viewModelScope.launch {
                // Same as the Yandex branch: a null GitHub intent produces an error effect.
                oauthManager.getGitHubAuthIntent()?.let { authIntent ->
                    _effect.send(LoginEffect.OpenGitHubAuth(authIntent))
                } ?: _effect.send(LoginEffect.ShowError("GitHub Sign-In not configured"))
            }
            is LoginIntent.GoogleIdTokenReceived -> viewModelScope.launch {
                // loginWithGoogle is a suspend function, so it needs its own coroutine here. This
                // path does not set isGoogleLoading before the call.
                loginWithGoogle(intent.idToken)
            }
            is LoginIntent.YandexCodeReceived -> loginWithYandex(intent.code)
            is LoginIntent.GitHubCodeReceived -> loginWithGitHub(intent.code)
            is LoginIntent.CheckUpdateClicked -> checkForUpdates()
        }
    }

    /**
     * The first step gets an ID token through the OAuth manager, and the second passes it to
     * loginWithGoogle in the same coroutine. isGoogleLoading is set before either step runs.
     */
    private fun signInWithGoogle(activityContext: Context) {
        viewModelScope.launch {
            _state.update { it.copy(isGoogleLoading = true, generalError = null) }
            try {
                when (val result = oauthManager.signInWithGoogle(activityContext)) {
                    is Result.Success -> {
                        val oauthResult = result.data
                        loginWithGoogle(oauthResult.idToken)
                    }
                    is Result.Error -> {
                        // Cancellation is detected by substrings in the error message. For
                        // example, "Sign-in was cancelled by user" matches "cancel" and only
                        // clears the flag, without any error message or effect.
                        val errorMessage = result.error.message
                        // A dismissed or cancelled sign-in only resets the loading flag
                        val isCancel = errorMessage.contains("cancel", ignoreCase = true) ||
                            errorMessage.contains("Cancelled", ignoreCase = true) ||
                            errorMessage.contains("dismiss", ignoreCase = true)
                        if (isCancel) {
                            _state.update { it.copy(isGoogleLoading = false) }
                            return@launch
                        }
                        _state.update {
                            it.copy(isGoogleLoading = false, generalError = errorMessage)
                        }
                        _effect.send(LoginEffect.ShowError(errorMessage))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                _state.update { it.copy(isGoogleLoading = false) }
                throw e
            } catch (e: Exception) {
                // Any other exception is stored as the general error. The toast shows a fixed text
                // when the exception has no message.
                _state.update { it.copy(isGoogleLoading = false, generalError = e.message) }
                _effect.send(LoginEffect.ShowError(e.message ?: "Google Sign-In failed"))
            }
        }
    }

    /**
     * Validation runs synchronously on a snapshot of the state, and the network call happens only
     * when both fields pass. For example, an empty email with the password "abc" sets the
     * email-required and minimum-length errors and returns without launching.
     */
    private fun login() {
        val current = _state.value
        var emailError: Int? = null
        var passwordError: Int? = null

        if (current.email.isBlank()) {
            emailError = R.string.register_error_email_required
        }
        if (current.password.isBlank()) {
            passwordError = R.string.register_error_password_required
        } else if (current.password.length < 6) {
            passwordError = R.string.register_error_password_min_chars
        }

        if (emailError != null || passwordError != null) {
            _state.update { it.copy(emailError = emailError, passwordError = passwordError) }
            return
        }

        viewModelScope.launch {
            // isOauthOnly is reset on every attempt, so a notice from an earlier oauth_only
            // failure does not carry over.
            _state.update { it.copy(isLoading = true, generalError = null, isOauthOnly = false) }

            // The email sent is trimmed and lowercased, while the password is sent exactly as
            // typed. Both come from the snapshot taken before launch.
            val email = current.email.trim().lowercase()
            val password = current.password

            when (val loginResult = loginUseCase(email, password)) {
                is AuthLoginResult.Success -> {
                    // Password login settles referrals with null, while the OAuth paths pass the
                    // context they read.
                    pendingReferralSettlement.afterSignIn(null)
                    _state.update { it.copy(isLoading = false) }
                    _effect.send(LoginEffect.LoginSuccess)
                }
                is AuthLoginResult.RequiresTwoFactor -> {
                    _state.update { it.copy(isLoading = false) }
                    _effect.send(LoginEffect.Navigate2FA(loginResult.userId))
                }
                is AuthLoginResult.Failure -> {
                    // For oauth_only, neither a general error nor a toast is produced. Only the
                    // isOauthOnly flag is set, so the screen can react to it.
                    val isOauthOnly = loginResult.error.message == "oauth_only"
                    val mappedMessage = mapLoginError(loginResult.error)
                    _state.update {
                        it.copy(
                            isLoading = false,
                            generalError = if (isOauthOnly) null else mappedMessage,
                            isOauthOnly = isOauthOnly
                        )
                    }
                    if (!isOauthOnly) {
                        _effect.send(LoginEffect.ShowError(mappedMessage))
                    }
                }
            }
        }
    }

    /**
     * The order of the checks decides the text. For example, 429 with "Account_Locked" gives the
     * locked message, and any other 429 gives rate limit. A 401 with "Network error" gives the
     * generic failure, because the 400..403 check comes first. A 503 with "Network timeout" gives
     * the network message, because that check comes before the 5xx check.
     */
    private fun mapLoginError(error: AuthError): String {
        // A null message becomes an empty string, so none of the equality or contains checks fail
        // on it.
        val message = error.message.orEmpty()
        return when {
            message == "oauth_only" -> context.getString(R.string.login_error_oauth_only)
            message == "session_save_failed" -> context.getString(R.string.login_error_session_save_failed)
            error.code == 429 && message.contains("account_locked", ignoreCase = true) -> context.getString(R.string.login_error_account_locked)
            error.code == 429 -> context.getString(R.string.login_error_rate_limit)
            error.code in 400..403 -> context.getString(R.string.login_error_failed)
            message == "Invalid login response" -> context.getString(R.string.login_error_invalid_response)
            message == "Empty response" -> context.getString(R.string.login_error_empty_response)
            message.contains("Network", ignoreCase = true) -> context.getString(R.string.login_error_network)
            error.code in 500..599 -> context.getString(R.string.error_server)
            else -> context.getString(R.string.login_error_failed)
        }
    }

    /**
     * This runs in the caller's coroutine and never sets isGoogleLoading itself; it only clears
     * the flag on the results it handles. The primary referral code goes in positionally, and the
     * fallback code is passed as a named argument.
     */
    private suspend fun loginWithGoogle(idToken: String) {
        val refCtx = pendingReferral() ?: run {
            _state.update { it.copy(isGoogleLoading = false) }
            return
        }
        val candidates = refCtx.candidates
        when (
            val result = loginWithOAuthUseCase(
                OAuthProviderType.GOOGLE,
                candidates.primary,
                idToken = idToken,
                referralFallbackCode = candidates.fallback
            )
        ) {
            is Result.Success -> {
                // The referral is settled only after the OAuth login succeeds. It is given the
                // same context whose codes were sent.
                pendingReferralSettlement.afterSignIn(refCtx)
                _state.update { it.copy(isGoogleLoading = false) }
                _effect.send(LoginEffect.LoginSuccess)
            }
            is Result.Error -> {
                _state.update { it.copy(isGoogleLoading = false, generalError = result.error.message) }
                _effect.send(LoginEffect.ShowError(result.error.message))
            }
            is Result.Loading -> {}
        }
    }

    /**
     * This has the same flow as the GitHub path but uses the Yandex provider type and loading
     * flag. Here the flag is set before the referral lookup, so an early null return must clear
     * it.
     */
    private fun loginWithYandex(code: String) {
        viewModelScope.launch {
            _state.update { it.copy(isYandexLoading = true, generalError = null) }
            val refCtx = pendingReferral() ?: run {
                _state.update { it.copy(isYandexLoading = false) }
                return@launch
            }
            val candidates = refCtx.candidates
            when (
                val result = loginWithOAuthUseCase(
                    OAuthProviderType.YANDEX,
                    candidates.primary,
                    code = code,
                    referralFallbackCode = candidates.fallback
                )
            ) {
                is Result.Success -> {
                    pendingReferralSettlement.afterSignIn(refCtx)
                    _state.update { it.copy(isYandexLoading = false) }
                    _effect.send(LoginEffect.LoginSuccess)
                }
                is Result.Error -> {
                    _state.update { it.copy(isYandexLoading = false, generalError = result.error.message) }
                    _effect.send(LoginEffect.ShowError(result.error.message))
                }
                is Result.Loading -> {}
            }
        }
    }

    /**
     * This mirrors the Yandex path with the GitHub provider type and isGitHubLoading. The
     * authorization code is passed as a named argument rather than an ID token.
     */
    private fun loginWithGitHub(code: String) {
        viewModelScope.launch {
            _state.update { it.copy(isGitHubLoading = true, generalError = null) }
            val refCtx = pendingReferral() ?: run {
                _state.update { it.copy(isGitHubLoading = false) }
                return@launch
            }
            val candidates = refCtx.candidates
            when (
                val result = loginWithOAuthUseCase(
                    OAuthProviderType.GITHUB,
                    candidates.primary,
                    code = code,
                    referralFallbackCode = candidates.fallback
                )
            ) {
                is Result.Success -> {
                    pendingReferralSettlement.afterSignIn(refCtx)
                    _state.update { it.copy(isGitHubLoading = false) }
                    _effect.send(LoginEffect.LoginSuccess)
                }
                is Result.Error -> {
                    _state.update { it.copy(isGitHubLoading = false, generalError = result.error.message) }
                    _effect.send(LoginEffect.ShowError(result.error.message))
                }
                is Result.Loading -> {}
            }
        }
    }

    /**
     * The installed version code is sent to the version API. A successful response gives either an
     * update effect or a no-update effect, and an unsuccessful response or an exception gives an
     * error effect.
     */
    private fun checkForUpdates() {
        viewModelScope.launch {
            _state.update { it.copy(isCheckingUpdate = true) }
            try {
                val response = versionApi.checkVersion(appVersionProvider.versionCode)
                if (response.isSuccessful) {
                    val body = response.body()
                    // A successful response with a null body is treated the same as one that
                    // reports no update.
                    if (body != null && body.hasUpdate) {
                        _effect.send(
                            LoginEffect.UpdateAvailable(
                                body.currentVersion,
                                body.downloadUrl
                            )
                        )
                    } else {
                        _effect.send(LoginEffect.NoUpdateAvailable)
                    }
                } else {
                    _effect.send(LoginEffect.ShowError("Failed to check for updates"))
                }
            } catch (e: Exception) {
                _effect.send(LoginEffect.ShowError(e.message ?: "Network error"))
            } finally {
                // The finally block clears the checking flag whether the check ends in an effect,
                // an exception or cancellation.
                _state.update { it.copy(isCheckingUpdate = false) }
            }
        }
    }
}
