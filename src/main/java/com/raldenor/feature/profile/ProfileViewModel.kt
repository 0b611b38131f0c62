/*
 * Runs the profile screen. It keeps one ProfileState in a StateFlow, takes every user action
 * through onIntent, and sends one-time ProfileEffect events such as toasts through a buffered
 * channel. Three delegates handle the wallet, wallet-connect and gamification work, and they write
 * into this same state flow, so their updates and this class's updates land in one state. Most
 * actions launch a coroutine in viewModelScope, call ProfileRepository and turn the Result into
 * state fields or effects. On creation it starts the cache observers and the first loads, and on
 * clearing it stops wallet price updates.
 */
package com.raldenor.feature.profile

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.locale.LocaleManager
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.data.repository.MoneyHubRepository
import com.raldenor.core.network.api.UpdatePreferencesRequest
import com.raldenor.core.network.api.UserDeviceApi
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val moneyHubRepository: MoneyHubRepository,
    private val userPreferences: UserPreferences,
    private val localeManager: LocaleManager,
    private val userDeviceApi: UserDeviceApi,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    companion object {
        private const val TAG = "ProfileViewModel"
    }

    /**
     * Logs any exception that escapes a coroutine launched with this handler. Failures that a
     * Result's onFailure already handles never reach it.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(TAG, "Unhandled coroutine exception in ${this::class.simpleName}", throwable)
    }

    /**
     * Every writer changes this state through update, including the delegates. update applies each
     * copy against the latest value, so two writers don't drop each other's fields.
     */
    private val _state = MutableStateFlow(ProfileState())
    val state: StateFlow<ProfileState> = _state.asStateFlow()

    /**
     * BUFFERED lets send queue effects while nothing is collecting. receiveAsFlow gives each
     * effect to a single collector, so an effect is used once and is not replayed the way state
     * is.
     */
    private val _effects = Channel<ProfileEffect>(Channel.BUFFERED)
    val effects: Flow<ProfileEffect> = _effects.receiveAsFlow()

    /**
     * The delegates are built in property initializers, which run before init. init calls
     * onIntent, and onIntent already routes to these delegates.
     */
    private val walletDelegate = WalletSectionDelegate(
        _state, _effects, viewModelScope, profileRepository, moneyHubRepository, context,
    )
    /**
     * The first lambda lets this delegate reload wallet data through walletDelegate. The second
     * feeds intents back into onIntent, so it can trigger any action this class handles.
     */
    private val walletConnectDelegate = WalletConnectSectionDelegate(
        _state, _effects, viewModelScope, profileRepository, userPreferences, context,
        { walletDelegate.loadWalletData() },
        { onIntent(it) },
    )
    /**
     * This delegate gets no effect channel, so gamification results show up only through state.
     */
    private val gamificationDelegate = GamificationSectionDelegate(
        _state, viewModelScope, profileRepository,
    )

    init {
        // The stored locale is read synchronously, before any coroutine starts, so selectedLocale
        // is correct from the first state emission.
        _state.update { it.copy(selectedLocale = localeManager.getSelectedLocale()) }
        observeCachedData()
        viewModelScope.launch(exceptionHandler) {
            // A stored reference address fills the field only while the profile has no wallet and
            // the field is still blank. Once a non-blank value is in state, later emissions don't
            // replace it.
            userPreferences.referenceWalletAddress.collect { address ->
                if (address != null && _state.value.profile?.walletAddress == null && _state.value.referenceWalletAddress.isBlank()) {
                    _state.update { it.copy(referenceWalletAddress = address) }
                }
            }
        }
        // loadProfile and loadSecurity each launch their own coroutine, so these initial loads
        // don't wait for one another and may finish in any order.
        onIntent(ProfileIntent.LoadProfile)
        onIntent(ProfileIntent.LoadGamification)
        onIntent(ProfileIntent.LoadSecurity)
        onIntent(ProfileIntent.LoadLeaderboard)
        onIntent(ProfileIntent.LoadWalletData)
        // Price updates keep running until onCleared calls stopPriceUpdates.
        walletDelegate.startPriceUpdates()
        collectCachedAvatarUrl()
    }

    private fun observeCachedData() {
        viewModelScope.launch(exceptionHandler) {
            profileRepository.observeCachedProfile().collect { profile ->
                if (profile != null) {
                    // Cached data also ends the loading state, so the screen can show content
                    // before the network call in loadProfile returns. Each load writes the cache,
                    // whose update arrives after the loaded profile; the cache holds only the shown
                    // fields, so a profile in state takes just those and keeps its id and flags.
                    _state.update { s ->
                        s.copy(profile = s.profile?.copy(username = profile.username, displayName = profile.displayName, email = profile.email,
                            bio = profile.bio, avatarUrl = profile.avatarUrl) ?: profile, isLoading = false)
                    }
                }
            }
        }
        viewModelScope.launch(exceptionHandler) {
            // Unlike the profile, a cached wallet replaces walletInfo whole. A null emission
            // leaves the current value in place.
            profileRepository.observeCachedWallet().collect { wallet ->
                if (wallet != null) {
                    _state.update { it.copy(walletInfo = wallet) }
                }
            }
        }
    }

    private fun collectCachedAvatarUrl() {
        viewModelScope.launch(exceptionHandler) {
            userPreferences.cachedAvatarUrl.collect { url ->
                if (_state.value.cachedAvatarUrl == null && url != null) {
                    _state.update { it.copy(cachedAvatarUrl = url) }
                }
            }
        }
    }

    /**
     * Stops the price updates started in init. The framework cancels viewModelScope and its
     * coroutines as the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        walletDelegate.stopPriceUpdates()
    }

    /**
     * Runs on the caller's thread. Simple toggles update state right here, while network work is
     * started in coroutines by the called methods or the delegates.
     */
    fun onIntent(intent: ProfileIntent) {
        when (intent) {
            is ProfileIntent.LoadProfile -> loadProfile()
            is ProfileIntent.SelectTab -> selectTab(intent.tab)
            is ProfileIntent.DismissLevelUpDialog -> dismissLevelUpDialog()
            is ProfileIntent.DismissError -> dismissError()
            is ProfileIntent.UpdateProfile -> updateProfile(intent.displayName, intent.bio)
            is ProfileIntent.ChangePassword -> changePassword(intent.currentPassword, intent.newPassword, intent.confirmPassword)
            is ProfileIntent.SetPassword -> setPassword(intent.newPassword, intent.confirmPassword)
            is ProfileIntent.UploadAvatar -> uploadAvatar(intent.uri)
            is ProfileIntent.LoadSecurity -> loadSecurity()
            is ProfileIntent.RevokeSession -> revokeSession(intent.sessionId)
            is ProfileIntent.RevokeAllSessions -> revokeAllSessions()
            is ProfileIntent.LoadGamification -> gamificationDelegate.loadGamification()
            is ProfileIntent.LoadLeaderboard -> gamificationDelegate.loadLeaderboard()
            is ProfileIntent.SetLeaderboardPeriod -> setLeaderboardPeriod(intent.period)
            is ProfileIntent.ClaimDailyReward -> claimDailyReward()
            is ProfileIntent.LoadWalletData -> walletDelegate.loadWalletData()
            is ProfileIntent.RefreshTokenPrice -> walletDelegate.refreshTokenPrice()
            is ProfileIntent.NavigateToWalletDetails -> walletDelegate.navigateToWalletDetails()
            is ProfileIntent.DismissWalletError -> walletDelegate.dismissWalletError()
            is ProfileIntent.ShowWalletConnectSheet -> walletConnectDelegate.showWalletConnectSheet()
            is ProfileIntent.HideWalletConnectSheet -> walletConnectDelegate.hideWalletConnectSheet()
            is ProfileIntent.UpdateWalletAddressInput -> walletConnectDelegate.updateWalletAddressInput(intent.address)
            is ProfileIntent.UpdateWalletSignatureInput -> walletConnectDelegate.updateWalletSignatureInput(intent.signature)
            is ProfileIntent.SaveWalletAddress -> walletConnectDelegate.saveWalletAddress()
            is ProfileIntent.PasteWalletAddress -> walletConnectDelegate.pasteWalletAddress()
            is ProfileIntent.DisconnectWallet -> walletConnectDelegate.disconnectWallet()
            is ProfileIntent.VerifyEmail -> verifyEmail()
            is ProfileIntent.VerifyPhone -> verifyPhone()
            is ProfileIntent.DismissVerificationDialog -> dismissVerificationDialog()
            is ProfileIntent.SendVerificationCode -> sendVerificationCode()
            is ProfileIntent.VerificationCodeChanged -> {
                // Typing clears any shown verification error. The expression gives null whether or
                // not an error was present.
                _state.update {
                    it.copy(
                        verificationCodeInput = intent.code,
                        verificationError = if (it.verificationError != null) null else it.verificationError,
                    )
                }
            }
            is ProfileIntent.ConfirmVerificationCode -> confirmVerificationCode()
            is ProfileIntent.ShowLanguagePicker -> {
                _state.update { it.copy(showLanguagePicker = true) }
            }
            is ProfileIntent.DismissLanguagePicker -> {
                _state.update { it.copy(showLanguagePicker = false) }
            }
            is ProfileIntent.SelectLanguage -> {
                // A null locale means follow the system language. The stored choice is cleared
                // instead of set, and the backend receives the code "system".
                if (intent.locale == null) {
                    localeManager.clearLocale()
                } else {
                    localeManager.setLocale(intent.locale)
                }
                // State and the picker change at once, before the backend call. A failed sync is
                // only logged, so the local choice stays even if the server never heard of it.
                _state.update { it.copy(selectedLocale = intent.locale, showLanguagePicker = false) }
                // This launch has no exceptionHandler; the try around the call catches its
                // failures instead.
                viewModelScope.launch {
                    try {
                        val langCode = intent.locale?.code ?: "system"
                        userDeviceApi.updatePreferences(UpdatePreferencesRequest(language = langCode))
                    } catch (e: Throwable) {
                        Log.w(TAG, "Language sync to backend failed", e)
                    }
                }
            }
            is ProfileIntent.SendWithdrawalVerificationCode -> sendWithdrawalVerificationCode()
            is ProfileIntent.UpdateWithdrawalKycCode -> {
                // Editing the withdrawal code clears the previous error, the same way the
                // verification code field does.
                _state.update { it.copy(withdrawalKycCode = intent.code, withdrawalKycError = null) }
            }
            is ProfileIntent.ConfirmWithdrawalWithKyc -> confirmWithdrawalWithKyc()
            is ProfileIntent.DismissWithdrawalKyc -> {
                // Closing the withdrawal KYC flow clears the code, the sent flag, the error and
                // the idempotency key. A later confirm then sends a null key unless one is stored
                // again. The amount and address fields are left as they are.
                _state.update {
                    it.copy(
                        withdrawalKycRequired = false,
                        withdrawalKycCode = "",
                        withdrawalKycIdempotencyKey = "",
                        withdrawalKycCodeSent = false,
                        withdrawalKycError = null,
                    )
                }
            }
        }
    }

    /**
     * Sets isLoading and clears error before the request, and either outcome ends loading. Several
     * calls can run at once, for example from selectTab and updateProfile, and whichever finishes
     * last writes state last.
     */
    private fun loadProfile() {
        viewModelScope.launch(exceptionHandler) {
            _state.update { it.copy(isLoading = true, error = null) }

            profileRepository.getProfile()
                .onSuccess { profile ->
                    _state.update { it.copy(profile = profile, isLoading = false) }
                }
                .onFailure { e ->
                    _state.update { it.copy(error = e.message, isLoading = false) }
                }
        }
    }

    /**
     * The tab is stored first, then its data reloads every time it is selected, even if it was
     * already loaded. OVERVIEW starts three loads, ACHIEVEMENTS two and SECURITY one.
     */
    private fun selectTab(tab: ProfileTab) {
        _state.update { it.copy(selectedTab = tab) }
        when (tab) {
            ProfileTab.OVERVIEW -> {
                loadProfile()
                gamificationDelegate.loadGamification()
                walletDelegate.loadWalletData()
            }
            ProfileTab.ACHIEVEMENTS -> {
                gamificationDelegate.loadGamification()
                gamificationDelegate.loadLeaderboard()
            }
            ProfileTab.SECURITY -> loadSecurity()
        }
    }

    /**
     * The new period is written to state synchronously, before the leaderboard reload starts.
     */
    private fun setLeaderboardPeriod(period: LeaderboardPeriod) {
        _state.update { it.copy(leaderboardPeriod = period) }
        gamificationDelegate.loadLeaderboard()
    }

    private fun claimDailyReward() {
        viewModelScope.launch(exceptionHandler) {
            profileRepository.claimDailyReward()
                .onSuccess { (xpEarned, leveledUp, newLevel) ->
                    val toast = context.getString(com.raldenor.feature.profile.R.string.profile_xp_earned, xpEarned.toInt())
                    // The toast is sent before DailyRewardClaimed, and both come before the
                    // gamification reload, so a collector receives them in that order.
                    _effects.send(ProfileEffect.ShowToast(toast))
                    _effects.send(ProfileEffect.DailyRewardClaimed)
                    // The dialog opens only when leveledUp is true and newLevel is non-null. A
                    // level-up reported without a level shows only the toast.
                    if (leveledUp && newLevel != null) {
                        _state.update { it.copy(showLevelUpDialog = true, newLevel = newLevel) }
                    }
                    gamificationDelegate.loadGamification()
                }
                .onFailure { e -> _state.update { it.copy(error = e.message) } }
        }
    }

    /**
     * The two requests run one after the other in the same coroutine. A failed sessions call is
     * only logged and does not stop the history call. Neither failure sets error, so the screen
     * keeps whatever lists it already had.
     */
    private fun loadSecurity() {
        viewModelScope.launch(exceptionHandler) {
            profileRepository.getSessions()
                .onSuccess { sessions ->
                    _state.update { it.copy(sessions = sessions) }
                }
                .onFailure { e -> Log.e(TAG, "Failed to load sessions", e) }

            profileRepository.getLoginHistory()
                .onSuccess { history ->
                    _state.update { it.copy(loginHistory = history) }
                }
                .onFailure { e -> Log.e(TAG, "Failed to load login history", e) }
        }
    }

    private fun revokeSession(sessionId: UUID) {
        viewModelScope.launch(exceptionHandler) {
            profileRepository.revokeSession(sessionId)
                .onSuccess {
                    // The effect goes out first, then loadSecurity starts a new coroutine. The
                    // revoked session stays in the list until that reload finishes.
                    _effects.send(ProfileEffect.SessionRevoked)
                    loadSecurity() // Reload list
                }
                .onFailure { e -> _state.update { it.copy(error = e.message) } }
        }
    }

    private fun revokeAllSessions() {
        viewModelScope.launch(exceptionHandler) {
            profileRepository.revokeAllSessions()
                .onSuccess {
                    // After all sessions are revoked, the lists are fetched again in the same way
                    // as after a single revoke.
                    val message = context.getString(com.raldenor.feature.profile.R.string.profile_sessions_all_revoked)
                    _effects.send(ProfileEffect.ShowToast(message))
                    loadSecurity()
                }
                .onFailure { e -> _state.update { it.copy(error = e.message) } }
        }
    }

    private fun dismissLevelUpDialog() {
        _state.update { it.copy(showLevelUpDialog = false, newLevel = null) }
    }

    private fun dismissError() {
        _state.update { it.copy(error = null) }
    }

    /**
     * displayName and bio go to the repository as given, nulls included. On success the whole
     * profile is fetched again instead of being patched locally.
     */
    private fun updateProfile(displayName: String?, bio: String?) {
        viewModelScope.launch(exceptionHandler) {
            profileRepository.updateProfile(displayName, bio)
                .onSuccess {
                    _effects.send(ProfileEffect.ProfileUpdated)
                    loadProfile()
                }
                .onFailure { e -> _state.update { it.copy(error = e.message) } }
        }
    }

    /**
     * Unlike setPassword, nothing is checked locally here. The confirmation goes to the repository
     * along with the other two values.
     */
    private fun changePassword(currentPassword: String, newPassword: String, confirmPassword: String) {
        viewModelScope.launch(exceptionHandler) {
            profileRepository.changePassword(currentPassword, newPassword, confirmPassword)
                .onSuccess {
                    _effects.send(ProfileEffect.PasswordChanged)
                    val message = context.getString(com.raldenor.feature.profile.R.string.profile_password_changed)
                    _effects.send(ProfileEffect.ShowToast(message))
                }
                .onFailure { e -> _state.update { it.copy(error = e.message) } }
        }
    }

    private fun setPassword(newPassword: String, confirmPassword: String) {
        // Checks run before any request and stop at the first failure. A 5-character password gets
        // the too-short error even if the confirmation differs. A 6-character one passes, and only
        // then must both entries match exactly.
        if (newPassword.length < 6) {
            _state.update { it.copy(error = context.getString(com.raldenor.feature.profile.R.string.profile_password_too_short)) }
            return
        }
        if (newPassword != confirmPassword) {
            _state.update { it.copy(error = context.getString(com.raldenor.feature.profile.R.string.profile_password_mismatch)) }
            return
        }

        viewModelScope.launch(exceptionHandler) {
            profileRepository.setPassword(newPassword)
                .onSuccess {
                    _effects.send(ProfileEffect.PasswordSet)
                    val message = context.getString(com.raldenor.feature.profile.R.string.profile_password_set_success)
                    _effects.send(ProfileEffect.ShowToast(message))
                    // The profile is fetched again after success so state matches the server after
                    // the change.
                    loadProfile()
                }
                .onFailure { e -> _state.update { it.copy(error = e.message) } }
        }
    }

    private fun uploadAvatar(uri: Uri) {
        viewModelScope.launch(exceptionHandler) {
            // isUploadingAvatar is raised and error cleared before any I/O. Every exit below
            // lowers the flag again, except cancellation, which is rethrown.
            _state.update { it.copy(isUploadingAvatar = true, error = null) }
            // The timestamp gives each upload its own cache file. The finally block deletes it on
            // every path, including a failed copy, a thrown error and cancellation.
            val tempFile = File(context.cacheDir, "avatar_temp_${System.currentTimeMillis()}.jpg")
            try {
                // A null stream from the resolver becomes an exception. An unreadable URI then
                // takes the same catch path as an I/O failure: it is logged, and error is set.
                context.contentResolver.openInputStream(uri)?.use { input ->
                    tempFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                } ?: throw Exception("Failed to read image")

                profileRepository.uploadAvatar(tempFile)
                    .onSuccess { newUrl ->
                        _state.update { s ->
                            s.copy(
                                profile = s.profile?.copy(avatarUrl = newUrl),
                                isUploadingAvatar = false,
                            )
                        }
                        _effects.send(ProfileEffect.AvatarUploaded)
                        val message = context.getString(com.raldenor.feature.profile.R.string.profile_msg_avatar_updated)
                        _effects.send(ProfileEffect.ShowToast(message))
                        // The file is deleted here and again in finally. Deleting a file that is
                        // already gone just returns false.
                        tempFile.delete()
                    }
                    .onFailure { e ->
                        _state.update { it.copy(error = e.message, isUploadingAvatar = false) }
                        tempFile.delete()
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Failed to upload avatar", e)
                _state.update { it.copy(error = e.message, isUploadingAvatar = false) }
            } finally {
                tempFile.delete()
            }
        }
    }

    // ═══════════════════════════════════════════════════════
    // Verification (email / phone)
    // ═══════════════════════════════════════════════════════

    private fun verifyEmail() {
        // Opening the dialog resets every verification field, so a code, error or sent flag from
        // an earlier email or phone attempt doesn't carry over. verificationType decides which
        // repository calls run later.
        _state.update {
            it.copy(
                showVerificationDialog = true,
                verificationType = "email",
                verificationCodeInput = "",
                verificationSending = false,
                verificationConfirming = false,
                verificationCodeSent = false,
                verificationError = null,
            )
        }
    }

    private fun verifyPhone() {
        _state.update {
            it.copy(
                showVerificationDialog = true,
                verificationType = "phone",
                verificationCodeInput = "",
                verificationSending = false,
                verificationConfirming = false,
                verificationCodeSent = false,
                verificationError = null,
            )
        }
    }

    /**
     * Closing keeps verificationType and verificationCodeSent. Both are reset the next time
     * verifyEmail or verifyPhone opens the dialog.
     */
    private fun dismissVerificationDialog() {
        _state.update {
            it.copy(
                showVerificationDialog = false,
                verificationCodeInput = "",
                verificationError = null,
            )
        }
    }

    private fun sendVerificationCode() {
        // The type is read before the launch, so the request goes to the channel that was open
        // when the user asked. Any value other than "email" picks the phone call.
        val type = _state.value.verificationType

        viewModelScope.launch(exceptionHandler) {
            _state.update { it.copy(verificationSending = true, verificationError = null) }

            try {
                val result = if (type == "email") {
                    profileRepository.sendEmailVerificationCode()
                } else {
                    profileRepository.sendPhoneVerificationCode()
                }

                result.onSuccess {
                    _state.update { it.copy(verificationSending = false, verificationCodeSent = true) }
                }.onFailure { e ->
                    _state.update { it.copy(verificationSending = false, verificationError = e.message) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(verificationSending = false, verificationError = e.message) }
            }
        }
    }

    private fun confirmVerificationCode() {
        val type = _state.value.verificationType
        // The code is trimmed and must be exactly six characters. " 123456 " passes as "123456";
        // "12345" sets the length error without any request. Only the length is checked here.
        val code = _state.value.verificationCodeInput.trim()

        if (code.length != 6) {
            _state.update { it.copy(verificationError = context.getString(com.raldenor.feature.profile.R.string.profile_verification_code_length)) }
            return
        }

        viewModelScope.launch(exceptionHandler) {
            _state.update { it.copy(verificationConfirming = true, verificationError = null) }

            try {
                val result = if (type == "email") {
                    profileRepository.confirmEmailVerificationCode(code)
                } else {
                    profileRepository.confirmPhoneVerificationCode(code)
                }

                // On success the dialog closes and the input clears. Then the profile reloads so
                // state reflects the confirmation, and EmailVerified or PhoneVerified is sent,
                // based on the type read before the launch.
                result.onSuccess {
                    _state.update {
                        it.copy(
                            verificationConfirming = false,
                            showVerificationDialog = false,
                            verificationCodeInput = "",
                        )
                    }
                    loadProfile()
                    _effects.send(if (type == "email") ProfileEffect.EmailVerified else ProfileEffect.PhoneVerified)
                }.onFailure { e ->
                    _state.update { it.copy(verificationConfirming = false, verificationError = e.message) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(verificationConfirming = false, verificationError = e.message) }
            }
        }
    }

    /**
     * Sends the withdrawal KYC verification code.
     */
    private fun sendWithdrawalVerificationCode() {
        // Follows sendVerificationCode using the withdrawal fields. The sending flag goes up with
        // the error cleared, then either withdrawalKycCodeSent or an error ends it.
        viewModelScope.launch(exceptionHandler) {
            _state.update { it.copy(isWithdrawalKycSendingCode = true, withdrawalKycError = null) }
            try {
                profileRepository.sendWithdrawalKycCode()
                    .onSuccess {
                        _state.update { it.copy(isWithdrawalKycSendingCode = false, withdrawalKycCodeSent = true) }
                    }
                    .onFailure { e ->
                        _state.update { it.copy(isWithdrawalKycSendingCode = false, withdrawalKycError = e.message) }
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isWithdrawalKycSendingCode = false, withdrawalKycError = e.message) }
            }
        }
    }

    /**
     * Confirms the pending withdrawal with the KYC verification code.
     */
    private fun confirmWithdrawalWithKyc() {
        // Uses the same six-character rule and the same error string as confirmVerificationCode,
        // on the trimmed withdrawal code.
        val code = _state.value.withdrawalKycCode.trim()
        if (code.length != 6) {
            _state.update { it.copy(withdrawalKycError = context.getString(com.raldenor.feature.profile.R.string.profile_verification_code_length)) }
            return
        }

        // Amount, address and key are read before the launch, so edits made while the request runs
        // don't change it. A blank stored key is sent as null.
        val amount = _state.value.withdrawalKycAmount
        val toAddress = _state.value.withdrawalKycToAddress
        val idempotencyKey = _state.value.withdrawalKycIdempotencyKey.ifBlank { null }

        viewModelScope.launch(exceptionHandler) {
            _state.update { it.copy(isWithdrawalKycConfirming = true, withdrawalKycError = null) }
            try {
                profileRepository.requestWithdrawal(amount, toAddress, code, idempotencyKey)
                    .onSuccess {
                        // On success the whole KYC flow resets, key included, so a later
                        // withdrawal starts without the old key. On failure the key stays, so a
                        // retry with a new code sends the same key.
                        _state.update {
                            it.copy(
                                isWithdrawalKycConfirming = false,
                                withdrawalKycRequired = false,
                                withdrawalKycCode = "",
                                withdrawalKycIdempotencyKey = "",
                                withdrawalKycCodeSent = false,
                                withdrawalKycError = null,
                            )
                        }
                        val message = context.getString(com.raldenor.feature.profile.R.string.withdrawal_kyc_success)
                        _effects.send(ProfileEffect.ShowToast(message))
                        // Wallet data reloads after the toast, so the wallet figures in state are
                        // fetched again after the withdrawal.
                        walletDelegate.loadWalletData()
                    }
                    .onFailure { e ->
                        _state.update { it.copy(isWithdrawalKycConfirming = false, withdrawalKycError = e.message) }
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isWithdrawalKycConfirming = false, withdrawalKycError = e.message) }
            }
        }
    }
}
