package com.raldenor.feature.settings

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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
import com.raldenor.core.network.api.UserApi
import com.raldenor.core.network.api.UserDeviceApi
import com.raldenor.core.network.api.VersionApi
import com.raldenor.domain.server.repository.NodeConfigRepository
import com.raldenor.domain.server.repository.SecurityRepository
import com.raldenor.domain.server.repository.ServerRepository
import com.raldenor.domain.server.usecase.GenerateServerCredentialsUseCase
import com.raldenor.shared.auth.session.AuthSessionCoordinator
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    @param:ApplicationContext private val appContext: Context,
    private val securityRepository: SecurityRepository,
    private val securityPreferences: SecurityPreferences,
    private val userPreferences: UserPreferences,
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
    private val localeManager: LocaleManager,
) : ViewModel() {

    private val _state = MutableStateFlow(SettingsState())
    val state: StateFlow<SettingsState> = _state.asStateFlow()

    /**
     * Effects sent while nothing collects are held in the buffer. With receiveAsFlow each effect
     * reaches one collector and is never replayed.
     */
    private val _effect = Channel<SettingsEffect>(Channel.BUFFERED)
    val effect: Flow<SettingsEffect> = _effect.receiveAsFlow()

    private var preferencesJob: Job? = null
    private var serverStatusJob: Job? = null
    private var nodeConfigJob: Job? = null

    /**
     * Every loader and observer starts with the ViewModel and lives as long as viewModelScope.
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

    private fun loadSettings() {
        // Cancelling first keeps a repeated call from leaving an older collector writing stale
        // preferences into the state.
        preferencesJob?.cancel()

        // Seed synchronous values first
        val oemGuide = OemCompatHelper.getOemGuide()
        // These reads need no suspension, so the screen gets them at once instead of waiting for
        // the coroutine below.
        _state.update {
            it.copy(
                appVersion = appVersionProvider.versionName,
                isBatteryOptimizationExempt = BatteryOptimizationHelper.isIgnoringBatteryOptimizations(appContext),
                isAggressiveOem = OemCompatHelper.isAggressiveOem(),
                oemManufacturer = oemGuide.manufacturer,
                oemBatteryGuide = oemGuide.steps,
            )
        }

        // Load async/suspend values
        viewModelScope.launch {
            try {
                val apiKey = securityRepository.getNodeApiKey()

                val localIp = serverRepository.getLocalIpAddress()

                // Key, IP and admin flag are written together, so if either suspend call throws,
                // all three keep their previous values and the failure is only logged.
                _state.update {
                    it.copy(
                        nodeApiKey = apiKey,
                        localIpAddress = localIp,
                        isAdmin = securityPreferences.isAdmin(),
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation must propagate, so it is rethrown before the generic catch can
                // swallow it. On the JVM this is the same type coroutines throw when the scope is
                // cancelled.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load settings async values", e)
            }
        }

        // Refresh admin status
        refreshAdminStatus()

        // Set language from LocaleManager
        _state.update {
            // The locale is read once here and is not observed, so later changes appear only after
            // loadSettings runs again.
            it.copy(
                selectedLanguage = localeManager.getSelectedLocale(),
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
        // The casts in the combine lambda depend on the argument order above, so reordering either
        // side breaks them. Nothing is emitted until every preference flow has produced a value;
        // after that, any single change re-emits the whole set.
        preferencesJob =
            prefsFlow
                .onEach { prefs ->
                    // Derive wifiLossBehavior from wifiOnly/allowMobileData:
                    // wifiOnly=true → ASK, allowMobileData=true → CONTINUE, else PAUSE
                    val derivedBehavior = when {
                        // Order matters here: when both wifiOnly and allowMobileData are true, the
                        // result is ASK, not CONTINUE.
                        prefs.wifiOnly -> WifiLossBehavior.ASK
                        prefs.allowMobileData -> WifiLossBehavior.CONTINUE
                        else -> WifiLossBehavior.PAUSE
                    }
                    _state.update {
                        // The state's autoStartOnBoot is fed from the autoStartNode preference.
                        it.copy(
                            themeMode = prefs.themeMode,
                            notificationsEnabled = prefs.notificationsEnabled,
                            autoStartOnBoot = prefs.autoStartNode,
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

    private fun observeRelayPreferences() {
        // Each collect suspends for the flow's lifetime, so each preference needs its own
        // coroutine. These are not kept in a Job, and only the viewModelScope ends them.
        viewModelScope.launch {
            userPreferences.isRelayEnabled.collect { enabled ->
                _state.update { it.copy(isRelayEnabled = enabled) }
            }
        }
        viewModelScope.launch {
            userPreferences.relayBandwidthLimit.collect { limit ->
                _state.update { it.copy(relayBandwidthLimit = limit) }
            }
        }
    }

    companion object {
        private const val TAG = "SettingsViewModel"
    }
}
