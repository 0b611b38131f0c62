/*
 * Holds the settings screen's state as one immutable SettingsState inside a MutableStateFlow and
 * sends wallet-change requests to the investor cabinet API. Each wallet action runs in
 * viewModelScope, sets isChangingWallet, then calls the API. A successful response hands off to
 * loadWalletStatus. An error response or a thrown exception clears the busy flag and records
 * walletError. Coroutine cancellation is rethrown rather than reported, so a request stopped by
 * the scope ending leaves no error behind.
 */
package com.raldenor.feature.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.network.api.InvestorCabinetApi
import com.raldenor.core.network.model.request.investor.WalletChangeRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Hilt injects every dependency through the constructor; the context is the application context,
 * so keeping it in a ViewModel does not hold on to an Activity.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val workManager: WorkManager,
    private val nodeStateRepository: NodeStateRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val authPreferences: AuthPreferences,
    private val authApi: AuthApi,
    private val investorApi: InvestorCabinetApi,
    private val metricsRepository: NodeMetricsRepository,
    private val transferApi: TransferApi,
    private val referralRepository: ReferralRepository,
) : ViewModel() {

    /**
     * Every change goes through update, which retries copy on the current value, so two coroutines
     * writing different fields do not overwrite each other's changes.
     */
    private val _state = MutableStateFlow(SettingsState())

    /**
     * Defaults are what the UI shows before anything is loaded, for example walletStatus "NONE"
     * and a null walletAddress.
     */
    data class SettingsState(
        val themeMode: ThemeMode = ThemeMode.SYSTEM,
        val dynamicColors: Boolean = true,
        val notificationsEnabled: Boolean = true,
        val powerConnectedOnly: Boolean = false,
        val wifiOnly: Boolean = false,
        val allowMobileData: Boolean = false,
        val networkNotifications: Boolean = false,
        val silentMode: Boolean = false,
        val hapticEnabled: Boolean = true,
        val killSwitchThreshold: Int = 90,
        val autoStartNode: Boolean = false,
        val nodeMode: NodeMode = NodeMode.EMULATION,
        val batteryWarning: Boolean = false,
        val tempWarning: Boolean = false,
        val ramWarning: Boolean = false,
        val batteryThreshold: Int = 15,
        val tempThreshold: Int = 45,
        val appLockEnabled: Boolean = false,
        val passCodeEnabled: Boolean = false,
        val passCodePassed: Boolean = false,
        val passCodeStep: String = "NEW",
        val passCodeInProgress: Boolean = false,
        val passCodeError: String? = null,
        val biometricEnabled: Boolean = false,
        val biometricAvailable: Boolean = false,
        val appVersion: String = BuildConfig.VERSION_NAME,
        val tenantName: String = "",
        val walletName: String = "",
        val walletType: String = "",
        val walletAddress: String? = null,
        val autoBackupEnabled: Boolean = false,
        val backupInProgress: Boolean = false,
        val lastBackupAt: String? = null,
        // Profile
        val profileUsername: String? = null,
        val profileTelegramUsername: String? = null,
        val profileEmail: String? = null,
        val profileEmailVerified: Boolean = false,
        val profileRegisteredAt: String? = null,
        val profileRegionCode: String? = null,
        val profileRegionName: String? = null,
        val profileHasTwoFa: Boolean = false,
        // Wallet status
        val walletStatus: String = "NONE", // NONE, PENDING, CANCELLED, REJECTED, ACTIVE, SWITCHING
        val pendingWalletAddress: String? = null,
        val walletRejectionReason: String? = null,
        val maturedBalance: Long = 0,
        val maturedWalletAddress: String? = null,
        val isChangingWallet: Boolean = false,
        val walletError: String? = null,
        // Telegram
        val telegramLinkInProgress: Boolean = false,
        val telegramBotUsername: String? = null,
        val telegramBotUrl: String? = null,
        // Link for pull-up
        val telegramChannelUrl: String? = null,
        val promoCode: String? = null,
        val promoLevel: String? = null,
        // Wallet change
        val walletPendingAddress: String? = null,
    )

    fun requestWalletChange(newAddress: String) {
        viewModelScope.launch {
            // The earlier error is cleared before the call, so an old message is not shown during
            // a new attempt.
            _state.update { it.copy(isChangingWallet = true, walletError = null) }
            try {
                val resp = investorApi.requestWalletChange(WalletChangeRequest(newAddress))
                if (resp.isSuccessful) {
                    // On success isChangingWallet is not reset here, while both failure paths
                    // below reset it.
                    loadWalletStatus()
                } else {
                    // A missing error body becomes an empty string, which JSONObject rejects, so
                    // the catch below supplies the HTTP-code message.
                    val body = resp.errorBody()?.string() ?: ""
                    // Prefer the server's message, fall back to the HTTP code
                    val msg = try {
                        // For a 400 with body {"message":"Invalid address"} the result is "Invalid
                        // address"; for a 500 with valid JSON that has no message key it is
                        // "Failed: 500".
                        JSONObject(body).optString("message", "Failed: ${resp.code()}")
                    } catch (e: Exception) {
                        "Failed: ${resp.code()}"
                    }
                    _state.update { it.copy(isChangingWallet = false, walletError = msg) }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the generic catch below does not turn a cancelled
                // coroutine into a wallet error.
                throw e
            } catch (e: Exception) {
                // walletError is null here when the exception carries no message.
                _state.update { it.copy(isChangingWallet = false, walletError = e.message) }
            }
        }
    }

    fun cancelWalletChange() {
        viewModelScope.launch {
            // walletError is left as it is until the outcome is known; the branches below replace
            // it on failure.
            _state.update { it.copy(isChangingWallet = true) }
            try {
                val resp = investorApi.cancelWalletChange()
                if (resp.isSuccessful) {
                    loadWalletStatus()
                } else {
                    // The error body is not read here; any non-successful status gives the same
                    // fixed message.
                    _state.update { it.copy(isChangingWallet = false, walletError = "Failed to cancel") }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // On a thrown exception the busy flag is cleared and walletError is set.
                _state.update { it.copy(isChangingWallet = false, walletError = e.message ?: "Failed to cancel") }
            }
        }
    }

    fun clearWalletError() {
        // Only the error is cleared, so isChangingWallet and the wallet fields keep their values.
        _state.update { it.copy(walletError = null) }
    }

    companion object

    private data class SettingsPreferences(
        val themeMode: ThemeMode,
        val notificationsEnabled: Boolean,
        val nodeMode: NodeMode,
        val wifiOnly: Boolean,
        val allowMobileData: Boolean,
        val networkNotifications: Boolean,
        val silentMode: Boolean,
        val hapticEnabled: Boolean,
        val autoStartNode: Boolean,
    )
}
