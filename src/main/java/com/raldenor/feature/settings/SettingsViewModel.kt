/*
 * Drives the settings screen by keeping one SettingsState in a StateFlow and sending one-off
 * SettingsEffect events (snackbars, clipboard copies, intents to launch, navigation to login)
 * through a buffered channel. At construction it fills the state with device facts and then keeps
 * it in step with DataStore preferences, node config, server status, websocket connection and
 * wallet status, each collected in viewModelScope. User actions come in through onIntent, which
 * changes the state at once and then, in a coroutine, saves to UserPreferences and for some
 * settings also to backend APIs. Backend sync is best-effort: failures are swallowed, logged or
 * shown as a snackbar, and the locally saved preference stays what the preference flows report
 * back. The public wallet methods call the investor API and reload the wallet status after a
 * successful change.
 */
package com.raldenor.feature.settings

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.R
import com.raldenor.core.common.locale.LocaleManager
import com.raldenor.core.common.util.BatteryOptimizationHelper
import com.raldenor.core.common.util.OemCompatHelper
import com.raldenor.core.common.version.AppVersionProvider
import com.raldenor.core.connectivity.provider.WifiInfoProvider
import com.raldenor.core.data.cache.CacheCleaner
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.data.datastore.WifiLossBehavior
import com.raldenor.core.network.ConnectionStatusProvider
import com.raldenor.core.network.api.InvestorCabinetApi
import com.raldenor.core.network.api.NodeApi
import com.raldenor.core.network.api.NodeUpdateModeRequest
import com.raldenor.core.network.api.UpdatePreferencesRequest
import com.raldenor.core.network.api.UserApi
import com.raldenor.core.network.api.UserDeviceApi
import com.raldenor.core.network.api.UserUpdateModeRequest
import com.raldenor.core.network.api.VersionApi
import com.raldenor.core.network.model.request.investor.WalletChangeRequest
import com.raldenor.domain.server.model.ServerStatus
import com.raldenor.domain.server.repository.NodeConfigRepository
import com.raldenor.domain.server.repository.SecurityRepository
import com.raldenor.domain.server.repository.ServerRepository
import com.raldenor.domain.server.usecase.GenerateServerCredentialsUseCase
import com.raldenor.shared.auth.session.AuthSessionCoordinator
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject
import retrofit2.Response

/**
 * Hilt builds this ViewModel. appContext is the application Context, so holding it for the
 * ViewModel's lifetime keeps no Activity alive. userPreferences is public and localeManager is
 * internal, so code outside the class can reach them directly.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @param:ApplicationContext private val appContext: Context,
    private val securityRepository: SecurityRepository,
    private val securityPreferences: SecurityPreferences,
    val userPreferences: UserPreferences,
    private val nodeApi: NodeApi,
    private val userApi: UserApi,
    private val versionApi: VersionApi,
    private val appVersionProvider: AppVersionProvider,
    private val nodeConfigRepository: NodeConfigRepository,
    private val serverRepository: ServerRepository,
    private val generateServerCredentialsUseCase: GenerateServerCredentialsUseCase,
    private val cacheCleaner: CacheCleaner,
    private val authSessionCoordinator: AuthSessionCoordinator,
    private val connectionStatusProvider: ConnectionStatusProvider,
    private val wifiInfoProvider: WifiInfoProvider,
    private val investorApi: InvestorCabinetApi,
    private val userDeviceApi: UserDeviceApi,
    internal val localeManager: LocaleManager,
) : ViewModel() {

    /**
     * Every change goes through update { copy(...) }, which applies the change atomically to the
     * latest value. The many collectors below each write their own fields without overwriting one
     * another. The flow is internal, so other code in the module can change it as well.
     */
    internal val _state = MutableStateFlow(SettingsState())
    val state: StateFlow<SettingsState> = _state.asStateFlow()

    /**
     * BUFFERED gives the channel the default kotlinx buffer of 64, so send only suspends when that
     * many effects are waiting. receiveAsFlow hands each effect to exactly one collector, and
     * effects sent while nothing collects wait in the buffer instead of being dropped.
     */
    private val _effect = Channel<SettingsEffect>(Channel.BUFFERED)
    val effect: Flow<SettingsEffect> = _effect.receiveAsFlow()

    /**
     * These three jobs let loadSettings, observeServerStatus and observeNodeConfig cancel their
     * earlier collector before starting a new one, so a repeated call never leaves two collectors
     * writing the same fields.
     */
    private var preferencesJob: Job? = null
    private var serverStatusJob: Job? = null
    private var nodeConfigJob: Job? = null

    /**
     * Each of these calls only launches coroutines or reads values synchronously, so init returns
     * at once. State fields then fill in whatever order their sources produce values.
     */
    init {
        loadSettings()
        loadWalletStatus()
        observeNodeConfig()
        observeServerStatus()
        observeWsConnection()
        observeNetworkExtras()
        observeRelayPreferences()
    }

    /**
     * Fills the state in three stages: synchronous device facts first, then suspend lookups in a
     * coroutine, then a long-running collector that mirrors nine DataStore preferences.
     */
    private fun loadSettings() {
        preferencesJob?.cancel()

        // Seed synchronous values first
        val oemGuide = OemCompatHelper.getOemGuide()
        // isBatteryOptimized is the inverse of the helper's answer. An app that is ignoring
        // battery optimizations is reported as not optimized.
        _state.update {
            it.copy(
                appVersion = appVersionProvider.versionName,
                isBatteryOptimized = !BatteryOptimizationHelper.isIgnoringBatteryOptimizations(appContext),
                isAggressiveOem = OemCompatHelper.isAggressiveOem(),
                oemManufacturer = oemGuide.manufacturer,
                oemSteps = oemGuide.steps,
            )
        }

        // Load async/suspend values
        viewModelScope.launch {
            // The API key and local IP are written together, so if either lookup throws, neither
            // value and not even the cached admin flag reaches the state. The failure is only
            // logged.
            try {
                val apiKey = securityRepository.getNodeApiKey()

                val localIp = serverRepository.getLocalIpAddress()

                // isAdmin here comes from the locally saved flag. refreshAdminStatus, started just
                // below in its own coroutine, also writes isAdmin from the server's answer.
                _state.update {
                    it.copy(
                        nodeApiKey = apiKey,
                        localIpAddress = localIp,
                        isAdmin = securityPreferences.isAdmin(),
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that clearing viewModelScope still stops this
                // coroutine instead of logging it as a failure.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load settings async values", e)
            }
        }

        // Refresh admin status
        refreshAdminStatus()

        // Set language from LocaleManager
        _state.update {
            it.copy(
                selectedLocale = localeManager.getSelectedLocale(),
            )
        }

        // Collect preferences as a single combined flow
        val prefsFlow =
            combine(
                userPreferences.themeMode,
                userPreferences.notificationsEnabled,
                userPreferences.nodeMode,
                userPreferences.wifiOnly,
                userPreferences.allowMobileData,
                userPreferences.networkNotifications,
                userPreferences.silentMode,
                userPreferences.hapticEnabled,
                userPreferences.autoStartNode,
            ) { values ->
                SettingsPreferences(
                    themeMode = values[0] as ThemeMode,
                    notificationsEnabled = values[1] as Boolean,
                    nodeMode = values[2] as NodeMode,
                    wifiOnly = values[3] as Boolean,
                    allowMobileData = values[4] as Boolean,
                    networkNotifications = values[5] as Boolean,
                    silentMode = values[6] as Boolean,
                    hapticEnabled = values[7] as Boolean,
                    autoStartNode = values[8] as Boolean,
                )
            }
        // The nine-flow combine uses the vararg overload, so values arrive as an untyped array in
        // argument order and are cast back by index. Adding or reordering a flow means changing
        // these indices. combine emits only after every one of the nine flows has emitted at least
        // once.
        preferencesJob =
            prefsFlow
                .onEach { prefs ->
                    // Derive wifiLossBehavior from wifiOnly/allowMobileData:
                    // wifiOnly=true → ASK, allowMobileData=true → CONTINUE, else PAUSE
                    val derivedBehavior = when {
                        // wifiOnly is checked first. So wifiOnly=true with allowMobileData=true
                        // gives ASK, wifiOnly=false with allowMobileData=true gives CONTINUE, and
                        // both false gives PAUSE.
                        prefs.wifiOnly -> WifiLossBehavior.ASK
                        prefs.allowMobileData -> WifiLossBehavior.CONTINUE
                        else -> WifiLossBehavior.PAUSE
                    }
                    // wifiLossBehavior in the state is recomputed on every emission of any of the
                    // nine preferences. A value set through ChangeWifiLossBehavior is therefore
                    // replaced by the derived one the next time this collector runs.
                    _state.update {
                        it.copy(
                            themeMode = prefs.themeMode,
                            notificationsEnabled = prefs.notificationsEnabled,
                            autoStartNode = prefs.autoStartNode,
                            nodeMode = prefs.nodeMode,
                            wifiOnly = prefs.wifiOnly,
                            allowMobileData = prefs.allowMobileData,
                            wifiLossBehavior = derivedBehavior,
                            networkNotifications = prefs.networkNotifications,
                            silentMode = prefs.silentMode,
                            hapticEnabled = prefs.hapticEnabled,
                        )
                    }
                }.launchIn(viewModelScope)
    }

    /**
     * Each relay preference has its own coroutine, so either value can reach the state without
     * waiting for the other. Both run until viewModelScope is cancelled.
     */
    private fun observeRelayPreferences() {
        viewModelScope.launch {
            userPreferences.isRelayEnabled().collect { enabled ->
                _state.update { it.copy(relayEnabled = enabled) }
            }
        }
        viewModelScope.launch {
            userPreferences.getRelayBandwidthLimit().collect { limit ->
                _state.update { it.copy(relayBandwidthLimitMb = limit) }
            }
        }
    }

    /**
     * TAG is used by some of the log calls. Others in this class pass the same text as a literal.
     */
    companion object {
        private const val TAG = "SettingsViewModel"
        private val TIME_ZONE_IDS = listOf(
            "UTC",
            "Europe/Kyiv",
            "Europe/London",
            "Europe/Berlin",
            "Europe/Moscow",
            "Asia/Dubai",
            "Asia/Singapore",
            "Asia/Tokyo",
            "Australia/Sydney",
            "America/New_York",
            "America/Chicago",
            "America/Denver",
            "America/Los_Angeles",
            "America/Sao_Paulo"
        )
    }

    /**
     * Each preference here is collected on its own, so a change to one writes only its own field
     * and none waits for the others.
     */
    private fun observeNetworkExtras() {
        userPreferences.mobileDataLimitMb
            .onEach { mb -> _state.update { it.copy(mobileDataLimitMb = mb) } }
            .launchIn(viewModelScope)
        userPreferences.trustedSsids
            .onEach { ssids -> _state.update { it.copy(trustedSsids = ssids) } }
            .launchIn(viewModelScope)
        // workScheduleStart and workScheduleEnd hold minutes from midnight, as their setters in
        // onIntent show.
        userPreferences.workScheduleEnabled.onEach { v -> _state.update { it.copy(workScheduleEnabled = v) } }.launchIn(viewModelScope)
        userPreferences.workScheduleStart.onEach { v -> _state.update { it.copy(workScheduleStart = v) } }.launchIn(viewModelScope)
        userPreferences.workScheduleEnd.onEach { v -> _state.update { it.copy(workScheduleEnd = v) } }.launchIn(viewModelScope)
        userPreferences.messengerNotificationsEnabled
            .onEach { enabled ->
                _state.update { it.copy(messengerNotificationsEnabled = enabled) }
            }
            .launchIn(viewModelScope)

        // The digest mode is kept; only the seven notification flags are replaced.
        combine(
            userPreferences.referralNotifNewReferral,
            userPreferences.referralNotifEarning,
            userPreferences.referralNotifRankUp,
            userPreferences.referralNotifBidOutbid,
            userPreferences.referralNotifAuctionResult,
            userPreferences.referralNotifWithdrawal,
            userPreferences.referralNotifWeeklyReport,
        ) { flags -> flags }.onEach { flags ->
            _state.update {
                // The flags array follows the combine argument order: 0 new referral, 1 earning, 2
                // rank up, 3 bid outbid, 4 auction result, 5 withdrawal, 6 weekly report.
                it.copy(
                    referralNotifPrefs = it.referralNotifPrefs.copy(
                        newReferral = flags[0],
                        earning = flags[1],
                        rankUp = flags[2],
                        bidOutbid = flags[3],
                        auctionResult = flags[4],
                        withdrawal = flags[5],
                        weeklyReport = flags[6],
                    )
                )
            }
        }.launchIn(viewModelScope)

        // This collector copies only earningDigestMode into referralNotifPrefs. The seven-flag
        // collector above copies the other fields. Because both use update on the latest value,
        // neither undoes the other's write.
        userPreferences.referralEarningDigestMode
            .onEach { mode -> _state.update { it.copy(referralNotifPrefs = it.referralNotifPrefs.copy(earningDigestMode = mode)) } }
            .launchIn(viewModelScope)


        // Read the current SSID once
        _state.update { it.copy(currentSsid = wifiInfoProvider.getWifiSsid()) }
    }

    private fun observeNodeConfig() {
        nodeConfigJob?.cancel()
        // A null config clears nodeId and falls back to port 8443. That port is also what
        // CopyServerAddress puts into the copied address.
        nodeConfigJob = nodeConfigRepository.observeConfig()
            .onEach { config ->
                _state.update {
                    it.copy(
                        nodeId = config?.nodeId,
                        serverPort = config?.serverPort ?: 8443
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Only Running counts as running. Every other ServerStatus sets isServerRunning to false.
     */
    private fun observeServerStatus() {
        serverStatusJob?.cancel()
        serverStatusJob = serverRepository.observeStatus()
            .onEach { status ->
                val isRunning = status is ServerStatus.Running
                _state.update {
                    it.copy(isServerRunning = isRunning)
                }
                // The local address is only looked up while the server is running
                if (isRunning) {
                    // This lookup suspends inside onEach, so the next status emission is not
                    // handled until the address has been read.
                    val ip = serverRepository.getLocalIpAddress()
                    _state.update { it.copy(localIpAddress = ip) }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * isWsConnected mirrors the provider's flow for as long as viewModelScope lives.
     */
    private fun observeWsConnection() {
        connectionStatusProvider.isConnected
            .onEach { connected ->
                _state.update { it.copy(isWsConnected = connected) }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Handle user intent
     */
    fun onIntent(intent: SettingsIntent) {
        // Most branches follow one pattern: change the state at once for UI feedback, then save in
        // a coroutine. The matching preference flow later reports the saved value back and writes
        // the same field again.
        when (intent) {
            is SettingsIntent.ChangeThemeMode -> {
                _state.update { it.copy(themeMode = intent.mode) }
                viewModelScope.launch {
                    userPreferences.setThemeMode(intent.mode)
                }
                // The snackbar is sent right away, whether or not the save in the coroutine above
                // succeeds.
                sendSnackbar(R.string.settings_theme_mode_updated)
            }

            is SettingsIntent.ToggleNotifications -> {
                _state.update { it.copy(notificationsEnabled = intent.enabled) }
                viewModelScope.launch {
                    userPreferences.setNotificationsEnabled(intent.enabled)
                    try {
                        // A single toggle sets all four backend notification categories to the
                        // same value. The local setNotificationsEnabled call has already finished
                        // before this request starts.
                        userDeviceApi.updatePreferences(
                            com.raldenor.core.network.api.UpdatePreferencesRequest(
                                notificationMessages = intent.enabled,
                                notificationNodeAlerts = intent.enabled,
                                notificationPayments = intent.enabled,
                                notificationReferrals = intent.enabled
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
                // intent.field must be one of the seven names below. An unknown name leaves the
                // prefs unchanged, and later the backend body is empty, so no request is sent.
                val current = _state.value.referralNotifPrefs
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
                // The new value is built from _state.value outside the update lambda, so it is
                // based on the state as read at that moment.
                _state.update { it.copy(referralNotifPrefs = updated) }
                // Persist to backend
                viewModelScope.launch {
                    // This suspend call finishes before the backend request below is built.
                    toggleReferralNotif(intent)
                    try {
                        // Maps the screen's field names to backend keys. For example,
                        // ToggleReferralNotif("new_referral", false) sends {"referral_new":
                        // false}.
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
                        if (body.isNotEmpty()) {
                            userDeviceApi.updateReferralNotifPrefs(body)
                        }
                    } catch (e: Exception) {
                        // Backend sync is best-effort
                    }
                }
            }

            is SettingsIntent.ChangeEarningDigestMode -> {
                // Only earningDigestMode changes; the seven notification flags are copied from the
                // current state.
                val updated = _state.value.referralNotifPrefs.copy(earningDigestMode = intent.mode)
                _state.update { it.copy(referralNotifPrefs = updated) }
                // Persist to local DataStore + backend
                viewModelScope.launch {
                    // The local save runs first and is outside the try, so the backend request is
                    // only attempted after the DataStore write has returned.
                    userPreferences.setReferralEarningDigestMode(intent.mode)
                    // Only referralNotificationMode is set in this request. The other fields keep
                    // whatever defaults UpdatePreferencesRequest declares.
                    try {
                        userDeviceApi.updatePreferences(
                            com.raldenor.core.network.api.UpdatePreferencesRequest(
                                referralNotificationMode = intent.mode
                            )
                        )
                    } catch (e: Exception) {
                        // Backend sync is best-effort; the local preference is already saved
                    }
                }
            }

            is SettingsIntent.ChangeLanguage -> {
                // selectedLocale is updated before changeLanguage runs. An exception from
                // changeLanguage does not roll it back.
                _state.update { it.copy(selectedLocale = intent.locale) }
                viewModelScope.launch {
                    try {
                        changeLanguage(intent)
                    } catch (e: Exception) {
                        // Applying the language is best-effort
                    }
                }
            }

            is SettingsIntent.ChangeNodeMode -> {
                // The order matters: the mode is saved first, then the API key is cleared when
                // leaving PERSONAL_SERVER, and the backend sync runs last.
                _state.update { it.copy(nodeMode = intent.mode) }
                viewModelScope.launch {
                    userPreferences.setNodeMode(intent.mode)
                    if (intent.mode != NodeMode.PERSONAL_SERVER) {
                        // Only PERSONAL_SERVER keeps a node API key, and generateApiKey refuses to
                        // run in any other mode.
                        securityRepository.clearNodeApiKey()
                        // Reset local state to match cleared DB
                        _state.update { it.copy(nodeApiKey = null) }
                    }
                    // Runs after the local save. Backend failures only produce a snackbar and
                    // never change the saved mode back.
                    syncNodeModeToBackend(intent.mode)
                }
                // The when is used as a value, so it must cover every NodeMode. A new mode needs a
                // snackbar string here before this compiles.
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
                // With no key in the state, nothing is copied and no message is shown.
                val key = _state.value.nodeApiKey
                if (key != null) {
                    viewModelScope.launch {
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
                    // The snackbar is only sent when a nodeId exists, together with the clipboard
                    // effect.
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
                // This value stays in the state only until the combined preference collector in
                // loadSettings emits again and writes the derived behavior.
                _state.update { it.copy(wifiLossBehavior = intent.behavior) }
                viewModelScope.launch {
                    userPreferences.setWifiLossBehavior(intent.behavior)
                }
            }

            is SettingsIntent.ToggleNetworkNotifications -> {
                _state.update { it.copy(networkNotifications = intent.enabled) }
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
                _state.update { it.copy(relayBandwidthLimitMb = intent.limitMb) }
                viewModelScope.launch {
                    userPreferences.setRelayBandwidthLimit(intent.limitMb)
                }
            }

            is SettingsIntent.ToggleWifiOnly -> {
                // Update local state for immediate UI feedback
                _state.update { it.copy(wifiOnly = intent.enabled) }
                viewModelScope.launch {
                    userPreferences.setWifiOnly(intent.enabled)
                    // Only switching Wi-Fi-only on forces mobile data off. Switching it off leaves
                    // allowMobileData unchanged. With wifiOnly true, the derived loss behavior
                    // becomes ASK.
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
                // The state changes at once with +/-, and the trustedSsids collector later writes
                // whatever the stored collection holds.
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
                // Minutes from midnight, for example 09:30 is 570 and 22:00 is 1320.
                _state.update { it.copy(workScheduleStart = intent.minutesFromMidnight) }
                viewModelScope.launch {
                    userPreferences.setWorkScheduleStart(intent.minutesFromMidnight)
                }
            }

            is SettingsIntent.SetWorkScheduleEnd -> {
                _state.update { it.copy(workScheduleEnd = intent.minutesFromMidnight) }
                viewModelScope.launch {
                    userPreferences.setWorkScheduleEnd(intent.minutesFromMidnight)
                }
            }

            is SettingsIntent.ToggleSilentMode -> {
                _state.update { it.copy(silentMode = intent.enabled) }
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
                // The intent is built inside the coroutine because sending it on the effect
                // channel is a suspend call.
                viewModelScope.launch {
                    val batteryIntent = BatteryOptimizationHelper.buildRequestIgnoreBatteryOptimizationsIntent(appContext)
                    _effect.send(SettingsEffect.LaunchIntent(batteryIntent))
                }
            }

            is SettingsIntent.OpenOemSettings -> {
                viewModelScope.launch {
                    val guide = OemCompatHelper.getOemGuide()
                    // When the OEM guide has no specific intent, the general battery settings
                    // intent is launched instead.
                    val oemIntent = guide.intent
                        ?: BatteryOptimizationHelper.buildBatterySettingsIntent()
                    _effect.send(SettingsEffect.LaunchIntent(oemIntent))
                }
            }
        }
    }

    /**
     * Check backend for available updates and show result.
     * Shows the update dialog when an update exists, otherwise a snackbar.
     */
    private fun checkForUpdates() {
        // isCheckingUpdate is set on entry and cleared on each outcome: update found, no update,
        // HTTP error and thrown exception. Cancellation is the only path that leaves it set.
        viewModelScope.launch {
            _state.update { it.copy(isCheckingUpdate = true) }
            try {
                val response = versionApi.checkVersion(
                    currentVersionCode = appVersionProvider.versionCode,
                )
                if (response.isSuccessful) {
                    val body = response.body()
                    // A successful response with an empty body is treated the same as
                    // hasUpdate=false and shows the latest-version message.
                    if (body != null && body.hasUpdate) {
                        _state.update {
                            it.copy(
                                isCheckingUpdate = false,
                                updateAvailable = UpdateInfo(
                                    latestVersion = body.currentVersion,
                                    releaseNotes = body.releaseNotes,
                                    downloadUrl = body.downloadUrl,
                                    isForceUpdate = body.isForceUpdate,
                                    apkSizeBytes = body.apkSizeBytes,
                                ),
                                showUpdateDialog = true,
                            )
                        }
                    } else {
                        _state.update { it.copy(isCheckingUpdate = false) }
                        sendSnackbar(R.string.settings_latest_version)
                    }
                } else {
                    _state.update { it.copy(isCheckingUpdate = false) }
                    sendSnackbar(R.string.settings_update_check_error)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isCheckingUpdate = false) }
                // The exception message is passed as a format argument for the string resource.
                // "Unknown" is used when the exception has no message.
                sendSnackbar(R.string.settings_network_error, listOf(e.message ?: "Unknown"))
            }
        }
    }

    /**
     * Dismiss the update available dialog.
     * Clears the showUpdateDialog flag.
     */
    private fun dismissUpdateDialog() {
        _state.update { it.copy(showUpdateDialog = false) }
    }

    /**
     * Emit an OpenDownloadUrl effect for the available update and dismiss the dialog.
     */
    private fun downloadUpdate() {
        // Without update info from checkForUpdates, this does nothing and the dialog stays as it
        // is.
        val updateInfo = _state.value.updateAvailable ?: return
        viewModelScope.launch {
            _effect.send(SettingsEffect.OpenDownloadUrl(
                url = updateInfo.downloadUrl,
                expectedSizeBytes = updateInfo.apkSizeBytes,
            ))
        }
        // The dialog is hidden synchronously, possibly before the effect coroutine sends.
        // updateAvailable is kept, so a later DownloadUpdate still has the URL.
        dismissUpdateDialog()
    }

    /**
     * Sync language preference to backend.
     * Best-effort, logs error but does not fail.
     */
    internal suspend fun syncLanguageToBackend(localeCode: String?) {
        // A null localeCode means follow the system language and is sent as "system". Only the
        // language field is set in this request.
        try {
            val request = UpdatePreferencesRequest(
                language = localeCode ?: "system",
            )
            userDeviceApi.updatePreferences(request)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("SettingsViewModel", "Language sync to backend failed", e)
        }
    }

    private fun generateApiKey() {
        val currentState = _state.value
        // API keys are only generated in PERSONAL_SERVER mode. In any other mode a hint snackbar
        // is shown and nothing else happens.
        if (currentState.nodeMode != NodeMode.PERSONAL_SERVER) {
            sendSnackbar(R.string.settings_switch_mode_first)
            return
        }
        viewModelScope.launch {
            try {
                _state.update { it.copy(isGeneratingApiKey = true) }

                // The use case reports failure through Result. Thrown exceptions are handled by
                // the catch below, and both paths clear isGeneratingApiKey.
                val result = generateServerCredentialsUseCase()
                result.onSuccess { credentials ->
                    _state.update {
                        it.copy(
                            isGeneratingApiKey = false,
                            nodeApiKey = credentials.apiKey,
                            nodeId = credentials.nodeId,
                        )
                    }
                    sendSnackbar(R.string.my_server_credentials_generated)
                }
                // onSuccess and this isFailure check cover the two Result cases, so exactly one of
                // them runs.
                if (result.isFailure) {
                    _state.update { it.copy(isGeneratingApiKey = false) }
                    sendSnackbar(R.string.settings_api_key_failed)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                android.util.Log.e("SettingsViewModel", "Failed to generate API key", e)
                _state.update { it.copy(isGeneratingApiKey = false) }
                sendSnackbar(R.string.settings_api_key_failed)
            }
        }
    }

    /**
     * Any exception from the role request is wrapped as a failure and ignored. A non-successful
     * response also changes nothing, so the cached admin flag stays as it was.
     */
    private fun refreshAdminStatus() {
        viewModelScope.launch {
            try {
                // A failed role request is ignored; only errors while applying the role are logged.
                val result = try {
                    Result.success(userApi.getMyRole())
                } catch (e: kotlinx.coroutines.CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Result.failure(e)
                }
                result.onSuccess { response ->
                    if (response.isSuccessful) {
                        val role = response.body()?.profile?.role
                        // Only "admin" and "super_admin" count. Any other role, or a missing
                        // profile or role, saves and shows isAdmin=false.
                        val isAdmin = role == "admin" || role == "super_admin"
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

    /**
     * Steps run in this order: notify the coordinator, clear auth data, clear user preferences,
     * clear caches, then navigate. If a step throws, the later clearing steps are skipped, but
     * navigation to login still happens. isLoading is cleared in finally on every path.
     */
    private fun logout() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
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
                _effect.send(SettingsEffect.NavigateToLogin)
            } finally {
                _state.update { it.copy(isLoading = false) }
            }
        }
    }


    private sealed class SaveOperation {
        data class Theme(val mode: ThemeMode) : SaveOperation()
        data class TimeZone(val zoneId: String) : SaveOperation()
        data class Biometric(val enabled: Boolean) : SaveOperation()
        data class NodeMode(val mode: com.raldenor.core.data.datastore.NodeMode) : SaveOperation()
        data object ReSync : SaveOperation()
    }

    private val saveMutex = Mutex()

    /**
     * Sends the mode to two endpoints in turn: the user's mode and then, if a valid node id is
     * stored, the node's mode. Either failing sets syncFailed, and at most one snackbar is shown
     * at the end.
     */
    private suspend fun syncNodeModeToBackend(mode: NodeMode) {
        var syncFailed = false

        // Cancellation is rethrown; any other exception is treated as a failed sync.
        val userResult: Result<Response<*>> = try {
            Result.success(
                userApi.updateNodeMode(
                    UserUpdateModeRequest(mode = mode.code)
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        // A response that is not successful and a thrown exception both count as a failed user
        // sync. The node request below is still tried.
        userResult.onSuccess { response ->
            if (!response.isSuccessful) {
                Log.w(TAG, "User mode sync failed code=${response.code()}")
                syncFailed = true
            }
        }.onFailure { error ->
            Log.w(TAG, "User mode sync failed", error)
            syncFailed = true
        }

        // The stored node id is trimmed. A missing config or a blank id skips the node request
        // without counting as a failure.
        val nodeId = nodeConfigRepository.getConfig()?.nodeId?.trim().orEmpty()
        if (nodeId.isNotBlank()) {
            val normalizedNodeId = try {
                // Parsing and printing gives the canonical lowercase form, so "
                // 3F2504E0-4F89-11D3-9A0C-0305E82C3301" is sent as
                // "3f2504e0-4f89-11d3-9a0c-0305e82c3301". An id that does not parse also skips the
                // request without counting as a failure.
                UUID.fromString(nodeId).toString()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            if (normalizedNodeId != null) {
                val nodeResult: Result<Response<*>> = try {
                    Result.success(
                        nodeApi.updateNodeMode(
                            nodeId = normalizedNodeId,
                            request = NodeUpdateModeRequest(mode = mode.code)
                        )
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Result.failure(e)
                }
                nodeResult.onSuccess { response ->
                    if (!response.isSuccessful) {
                        Log.w(TAG, "Node mode sync failed code=${response.code()} for node=$normalizedNodeId")
                        syncFailed = true
                    }
                }.onFailure { error ->
                    Log.w(TAG, "Node mode sync failed for node=$normalizedNodeId", error)
                    syncFailed = true
                }
            }
        }

        // A failed sync only shows an error snackbar. The mode saved in preferences is kept.
        if (syncFailed) {
            sendSnackbar(R.string.settings_mode_sync_error)
        }
    }

    /**
     * Each snackbar is sent from its own coroutine, so callers never suspend. args are formatting
     * arguments for messageRes.
     */
    private fun sendSnackbar(messageRes: Int, args: List<Any> = emptyList()) {
        viewModelScope.launch {
            _effect.send(
                SettingsEffect.ShowSnackbar(
                    messageRes = messageRes,
                    args = args
                )
            )
        }
    }

    /**
     * Sets walletLoading, reads the wallet status, and clears walletLoading again on success, HTTP
     * error and thrown exception alike. It is also called after successful wallet changes to
     * refresh the fields.
     */
    private fun loadWalletStatus() {
        viewModelScope.launch {
            _state.update { current ->
                current.copy(walletLoading = true)
            }
            try {
                val response = investorApi.getWalletStatus()
                // Pending is true only when the server says so. A null body or null field reads as
                // false. A blank or whitespace-only address is stored as null.
                if (response.isSuccessful) {
                    val status = response.body()
                    _state.update { current ->
                        current.copy(
                            walletAddress = status?.currentAddress?.trim()?.takeIf { it.isNotBlank() },
                            walletPending = status?.pending == true,
                            walletPendingAddress = status?.change?.newAddress,
                            walletFreezeUntil = status?.change?.freezeUntil,
                            walletLoading = false
                        )
                    }
                }
                // Also covers a non-successful response, which leaves the wallet fields unchanged
                // and only stops loading.
                _state.update { current ->
                    current.copy(walletLoading = false)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { current ->
                    current.copy(walletLoading = false)
                }
            }
        }
    }


    /**
     * Clears any earlier walletError before the request. On success, loadWalletStatus refreshes
     * the fields and clears walletLoading. On an HTTP error, walletError holds the server's
     * message.
     */
    fun requestWalletChange(newAddress: String) {
        viewModelScope.launch {
            _state.update { it.copy(walletLoading = true, walletError = null) }
            try {
                val resp = investorApi.requestWalletChange(WalletChangeRequest(newAddress))
                if (resp.isSuccessful) {
                    loadWalletStatus()
                } else {
                    val body = resp.errorBody()?.string() ?: ""
                    // Prefer the server's message, fall back to the HTTP code
                    val msg = try {
                        // For example, an error body {"message":"Address is frozen"} gives that
                        // text. Without a message key, or for a body that is not JSON, it gives
                        // "Failed: 400" for a 400 response.
                        JSONObject(body).optString("message", "Failed: ${resp.code()}")
                    } catch (e: Exception) {
                        "Failed: ${resp.code()}"
                    }
                    _state.update { it.copy(walletLoading = false, walletError = msg) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(walletLoading = false, walletError = e.message) }
            }
        }
    }

    /**
     * Unlike requestWalletChange, an existing walletError is not cleared when this starts. A
     * successful cancel reloads the wallet status.
     */
    fun cancelWalletChange() {
        viewModelScope.launch {
            _state.update { it.copy(walletLoading = true) }
            try {
                val resp = investorApi.cancelWalletChange()
                if (resp.isSuccessful) {
                    loadWalletStatus()
                } else {
                    _state.update { it.copy(walletLoading = false, walletError = "Failed to cancel") }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // On a thrown exception the busy flag is cleared and walletError is set.
                _state.update { it.copy(walletLoading = false, walletError = e.message ?: "Failed to cancel") }
            }
        }
    }

    /**
     * Lets the screen drop the error once it has been shown. It changes no other wallet field.
     */
    fun clearWalletError() {
        _state.update { it.copy(walletError = null) }
    }

    /**
     * Typed holder for the nine values from the combine in loadSettings. Its fields are filled by
     * index in the same order as the flows passed to combine.
     */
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
