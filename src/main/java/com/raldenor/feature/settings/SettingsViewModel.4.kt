package com.raldenor.feature.settings

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.R
import com.raldenor.core.common.util.BatteryOptimizationHelper
import com.raldenor.core.common.util.OemCompatHelper
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.network.api.UserDeviceApi
import com.raldenor.domain.server.repository.SecurityRepository

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Settings VIEWMODEL
 *
 * ViewModel untuk settings screen.
 * Handle all settings logic.
 *
 * ## Features:
 * 1. Theme & Language
 * 2. Notifications
 * 3. Node Configuration
 * 4. Security
 * 5. Version & Updates
 */
class SettingsViewModel(
    private val appContext: Context,
    private val securityRepository: SecurityRepository,
    private val userPreferences: UserPreferences,
    private val userDeviceApi: UserDeviceApi
) : ViewModel() {
    
    // ========== STATE ==========
    
    private val _state = MutableStateFlow(SettingsState())

    // One-time events for the UI (clipboard, system intents)
    private val _effect = Channel<SettingsEffect>(Channel.BUFFERED)

    /**
     * Handle user intent
     */
    fun onIntent(intent: SettingsIntent) {
        // Each branch updates `_state` synchronously first, so the UI reacts at once. Persistence
        // runs afterwards in viewModelScope. Snackbars are sent without waiting for the write to
        // finish.
        when (intent) {
            is SettingsIntent.ChangeThemeMode -> {
                _state.update { it.copy(themeMode = intent.mode) }
                viewModelScope.launch {
                    userPreferences.setThemeMode(intent.mode)
                }
                sendSnackbar(R.string.settings_theme_mode_updated)
            }

            is SettingsIntent.ToggleNotifications -> {
                _state.update { it.copy(notificationsEnabled = intent.enabled) }
                viewModelScope.launch {
                    userPreferences.setNotificationsEnabled(intent.enabled)
                    // A backend failure is swallowed, so server and device can disagree until the
                    // next successful sync. The local preference is written first, so it does not
                    // depend on the network call.
                    try {
                        // The single master toggle drives all four backend notification flags to
                        // the same value.
                        userDeviceApi.updatePreferences(
                            com.raldenor.core.network.api.UpdatePreferencesRequest(
                                pushNotify = intent.enabled,
                                reportAlerts = intent.enabled,
                                balanceAlerts = intent.enabled,
                                referralAlerts = intent.enabled
                            )
                        )
                    } catch (e: Exception) {
                        // Backend sync is best-effort; the local preference is already saved
                    }
                }
                sendSnackbar(
                    if (intent.enabled) R.string.settings_notifications_enabled
                    else R.string.settings_notifications_disabled
                )
            }

            is SettingsIntent.ToggleMessengerNotifications -> {
                _state.update { it.copy(messengerNotificationsEnabled = intent.enabled) }
                viewModelScope.launch {
                    userPreferences.setMessengerNotificationsEnabled(intent.enabled)
                }
            }

            is SettingsIntent.ToggleAutoStart -> {
                _state.update { it.copy(autoStartNode = intent.enabled) }
                viewModelScope.launch {
                    userPreferences.setAutoStartNode(intent.enabled)
                }
                sendSnackbar(
                    if (intent.enabled) R.string.settings_autostart_enabled
                    else R.string.settings_autostart_disabled
                )
            }

            is SettingsIntent.ToggleReferralNotif -> {
                val current = _state.value.referralNotifPrefs
                // An unrecognised field leaves the prefs unchanged. The backend branch below then
                // builds an empty body and makes no request at all.
                val updated = when (intent.field) {
                    "new_referral" -> current.copy(newReferral = intent.enabled)
                    "rank_up" -> current.copy(rankUp = intent.enabled)
                    "earning" -> current.copy(earning = intent.enabled)
                    "bid_outbid" -> current.copy(bidOutbid = intent.enabled)
                    "auction_result" -> current.copy(auctionResult = intent.enabled)
                    "withdrawal" -> current.copy(withdrawal = intent.enabled)
                    "weekly_report" -> current.copy(weeklyReport = intent.enabled)
                    else -> current
                }
                _state.update { it.copy(referralNotifPrefs = updated) }
                // Persist to backend
                viewModelScope.launch {
                    try {
                        // These backend keys must stay in step with the field names matched above.
                        // The key is not always the field name with a prefix: "new_referral" is
                        // sent as "referral_new".
                        val body = when (intent.field) {
                            "new_referral" -> mapOf("referral_new" to intent.enabled)
                            "rank_up" -> mapOf("referral_rank_up" to intent.enabled)
                            "earning" -> mapOf("referral_earning" to intent.enabled)
                            "bid_outbid" -> mapOf("referral_bid_outbid" to intent.enabled)
                            "auction_result" -> mapOf("referral_auction_result" to intent.enabled)
                            "withdrawal" -> mapOf("referral_withdrawal" to intent.enabled)
                            "weekly_report" -> mapOf("referral_weekly_report" to intent.enabled)
                            else -> emptyMap()
                        }
                        // Skips the request for unknown fields so no empty update is sent.
                        if (body.isNotEmpty()) {
                            userDeviceApi.updateReferralNotifPrefs(body)
                        }
                    } catch (e: Exception) {
                        // Backend sync is best-effort
                    }
                }
            }

            is SettingsIntent.ChangeEarningDigestMode -> {
                // Only the digest mode changes; the other referral flags are carried over from the
                // current state.
                val updated = _state.value.referralNotifPrefs.copy(earningDigestMode = intent.mode)
                _state.update { it.copy(referralNotifPrefs = updated) }
                // Persist to local DataStore + backend
                viewModelScope.launch {
                    userPreferences.setReferralEarningDigestMode(intent.mode)
                    // Only earningDigestMode is set in this request. The other fields keep
                    // whatever defaults UpdatePreferencesRequest declares.
                    try {
                        userDeviceApi.updatePreferences(
                            com.raldenor.core.network.api.UpdatePreferencesRequest(
                                earningDigestMode = intent.mode
                            )
                        )
                    } catch (e: Exception) {
                        // Backend sync is best-effort; the local preference is already saved
                    }
                }
            }

            is SettingsIntent.ChangeLanguage -> {
                _state.update { it.copy(selectedLocale = intent.locale) }
                viewModelScope.launch {
                    try {
                        // The state already shows the new locale even if applying it throws. A
                        // failure here is silent and is not rolled back.
                        applyLanguage(intent.localeTag)
                    } catch (e: Exception) {
                        // Applying the language is best-effort
                    }
                }
            }

            is SettingsIntent.ChangeNodeMode -> {
                _state.update { it.copy(nodeMode = intent.mode) }
                viewModelScope.launch {
                    userPreferences.setNodeMode(intent.mode)
                    // Leaving personal-server mode wipes the stored node API key before the
                    // backend sync runs. Switching back to PERSONAL_SERVER does not restore it, so
                    // a new key has to be generated.
                    if (intent.mode != NodeMode.PERSONAL_SERVER) {
                        // Mirrors the cleared key in state so the UI stops showing a key that is
                        // no longer stored.
                        securityRepository.clearNodeApiKey()
                        // Reset local state to match cleared DB
                        _state.update { it.copy(nodeApiKey = null) }
                    }
                    // Runs after the local mode is saved and any key is cleared, so the backend
                    // learns the mode last.
                    syncNodeModeToBackend(intent.mode)
                }
                sendSnackbar(
                    when (intent.mode) {
                        NodeMode.PERSONAL_SERVER -> R.string.settings_mode_changed_personal
                        NodeMode.NETWORK_PROVIDER -> R.string.settings_mode_changed_network
                        NodeMode.VALIDATOR -> R.string.settings_mode_changed_validator
                        NodeMode.INVESTOR -> R.string.settings_mode_changed_investor
                        NodeMode.ADVERTISER -> R.string.settings_mode_changed_advertiser
                        NodeMode.AGENT -> R.string.settings_mode_changed_agent
                    }
                )
            }

            is SettingsIntent.GenerateApiKey -> {
                generateApiKey()
            }

            is SettingsIntent.CopyApiKey -> {
                // A null key copies nothing. Unlike the node ID, no snackbar follows a copy.
                val key = _state.value.nodeApiKey
                if (key != null) {
                    viewModelScope.launch {
                        // Effects are one-shot and go through the buffered channel rather than the
                        // state, so they are not replayed to a new collector.
                        _effect.send(SettingsEffect.CopyToClipboard(key))
                    }
                }
            }

            is SettingsIntent.CopyNodeId -> {
                val nodeId = _state.value.nodeId
                if (nodeId != null) {
                    viewModelScope.launch {
                        _effect.send(SettingsEffect.CopyToClipboard(nodeId))
                    }
                    sendSnackbar(R.string.settings_node_id_copied)
                }
            }

            is SettingsIntent.CopyServerAddress -> {
                val ip = _state.value.localIpAddress
                val port = _state.value.serverPort
                if (ip != null) {
                    val address = "https://$ip:$port"
                    viewModelScope.launch {
                        _effect.send(SettingsEffect.CopyToClipboard(address))
                    }
                    sendSnackbar(R.string.settings_server_address_copied)
                }
            }

            is SettingsIntent.CheckForUpdates -> {
                checkForUpdates()
            }

            is SettingsIntent.DownloadUpdate -> {
                downloadUpdate()
            }

            is SettingsIntent.DismissUpdateDialog -> {
                dismissUpdateDialog()
            }

            is SettingsIntent.LogoutClicked -> {
                logout()
            }

            is SettingsIntent.ChangeWifiLossBehavior -> {
                _state.update { it.copy(wifiLossBehavior = intent.behavior) }
                viewModelScope.launch {
                    userPreferences.setWifiLossBehavior(intent.behavior)
                }
            }

            is SettingsIntent.ToggleNetworkNotifications -> {
                _state.update { it.copy(sstvNetworkNotifications = intent.enabled) }
                viewModelScope.launch {
                    userPreferences.setNetworkNotifications(intent.enabled)
                }
            }

            is SettingsIntent.ToggleRelay -> {
                _state.update { it.copy(relayEnabled = intent.enabled) }
                viewModelScope.launch {
                    userPreferences.setRelayEnabled(intent.enabled)
                }
            }

            is SettingsIntent.ChangeRelayBandwidth -> {
                _state.update { it.copy(relayBandwidthLimitMbps = intent.limitMb) }
                viewModelScope.launch {
                    userPreferences.setRelayBandwidthLimit(intent.limitMb)
                }
            }

            is SettingsIntent.ToggleWifiOnly -> {
                // Update local state for immediate UI feedback
                _state.update { it.copy(wifiOnly = intent.enabled) }
                viewModelScope.launch {
                    userPreferences.setWifiOnly(intent.enabled)
                    // Turning Wi-Fi-only on also forces mobile data off, in state and in
                    // preferences. Turning it off does not switch mobile data back on, so the user
                    // has to re-enable it.
                    if (intent.enabled) {
                        // WiFi-only ON: disable mobile data immediately to prevent split-state
                        _state.update { it.copy(allowMobileData = false) }
                        userPreferences.setAllowMobileData(false)
                    }
                }
                sendSnackbar(
                    if (intent.enabled) R.string.settings_wifi_only_enabled
                    else R.string.settings_wifi_only_disabled
                )
            }

            is SettingsIntent.ToggleAllowMobileData -> {
                _state.update { it.copy(allowMobileData = intent.enabled) }
                viewModelScope.launch {
                    userPreferences.setAllowMobileData(intent.enabled)
                }
            }

            is SettingsIntent.ChangeMobileDataLimit -> {
                _state.update { it.copy(mobileDataLimitMb = intent.limitMb) }
                viewModelScope.launch {
                    userPreferences.setMobileDataLimitMb(intent.limitMb)
                }
            }

            is SettingsIntent.AddTrustedSsid -> {
                // The SSID is added to the state and the preference store separately. What happens
                // on a duplicate depends on the collection type and on addTrustedSsid.
                _state.update { it.copy(trustedSsids = it.trustedSsids + intent.ssid) }
                viewModelScope.launch {
                    userPreferences.addTrustedSsid(intent.ssid)
                }
            }

            is SettingsIntent.RemoveTrustedSsid -> {
                _state.update { it.copy(trustedSsids = it.trustedSsids - intent.ssid) }
                viewModelScope.launch {
                    userPreferences.removeTrustedSsid(intent.ssid)
                }
            }

            is SettingsIntent.ToggleWorkSchedule -> {
                _state.update {
                    it.copy(
                        workScheduleEnabled = intent.enabled
                    )
                }
                viewModelScope.launch {
                    userPreferences.setWorkScheduleEnabled(intent.enabled)
                }
            }

            is SettingsIntent.SetWorkScheduleStart -> {
                // Minutes from midnight, e.g. 09:30 is 9 × 60 + 30 = 570. Neither this value nor
                // the end time is range-checked here, and start is not required to come before
                // end.
                _state.update { it.copy(workScheduleStartMinutes = intent.minutesFromMidnight) }
                viewModelScope.launch {
                    userPreferences.setWorkScheduleStart(intent.minutesFromMidnight)
                }
            }

            is SettingsIntent.SetWorkScheduleEnd -> {
                _state.update { it.copy(workScheduleEndMinutes = intent.minutesFromMidnight) }
                viewModelScope.launch {
                    userPreferences.setWorkScheduleEnd(intent.minutesFromMidnight)
                }
            }

            is SettingsIntent.ToggleSilentMode -> {
                _state.update { it.copy(silentModeEnabled = intent.enabled) }
                viewModelScope.launch {
                    userPreferences.setSilentMode(intent.enabled)
                }
                sendSnackbar(
                    if (intent.enabled) R.string.settings_silent_mode_enabled
                    else R.string.settings_silent_mode_disabled
                )
            }

            is SettingsIntent.ToggleHaptic -> {
                _state.update { it.copy(hapticEnabled = intent.enabled) }
                viewModelScope.launch {
                    userPreferences.setHapticEnabled(intent.enabled)
                }
                sendSnackbar(
                    if (intent.enabled) R.string.settings_haptic_enabled
                    else R.string.settings_haptic_disabled
                )
            }

            is SettingsIntent.FixBatteryOptimization -> {
                viewModelScope.launch {
                    // The ViewModel only builds the intent; the UI launches it as an effect, since
                    // starting activities is left to the screen.
                    val batteryIntent = BatteryOptimizationHelper.buildRequestIgnoreBatteryOptimizationsIntent(appContext)
                    _effect.send(SettingsEffect.LaunchIntent(batteryIntent))
                }
            }

            is SettingsIntent.OpenOemSettings -> {
                viewModelScope.launch {
                    val guide = OemCompatHelper.getOemGuide()
                    // When the OEM guide has no specific intent, the generic battery settings
                    // screen is opened instead.
                    val oemIntent = guide.intent
                        ?: BatteryOptimizationHelper.buildBatterySettingsIntent()
                    _effect.send(SettingsEffect.LaunchIntent(oemIntent))
                }
            }
        }
    }
}
