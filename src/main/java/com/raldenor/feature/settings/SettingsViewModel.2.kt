package com.raldenor.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.connectivity.provider.WifiInfoProvider
import com.raldenor.core.data.datastore.UserPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

class SettingsViewModel(private val userPreferences: UserPreferences, private val wifiInfoProvider: WifiInfoProvider) : ViewModel() {
    private val _state = MutableStateFlow(SettingsState())

    /**
     * Each preference gets its own collector in viewModelScope, so all of them stop when the
     * ViewModel is cleared. Every write goes through update, which retries on contention, so
     * collectors emitting together don't drop each other's changes.
     */
    private fun observeNetworkExtras() {
        userPreferences.mobileDataLimitMb
            .onEach { mb -> _state.update { it.copy(mobileDataLimitMb = mb) } }
            .launchIn(viewModelScope)
        userPreferences.trustedSsids
            .onEach { ssids -> _state.update { it.copy(trustedSsids = ssids) } }
            .launchIn(viewModelScope)
        userPreferences.workScheduleEnabled.onEach { v -> _state.update { it.copy(isWorkScheduleEnabled = v) } }.launchIn(viewModelScope)
        userPreferences.workScheduleStart.onEach { v -> _state.update { it.copy(workStartTime = v) } }.launchIn(viewModelScope)
        userPreferences.workScheduleEnd.onEach { v -> _state.update { it.copy(workEndTime = v) } }.launchIn(viewModelScope)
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
                // flags arrives in the same order as the flows passed to combine, so reordering
                // those arguments silently swaps which setting each index feeds. Nothing is
                // written here until all seven flows have emitted at least once.
                it.copy(
                    referralNotifPrefs = it.referralNotifPrefs.copy(
                        notifyOnNewReferral = flags[0],
                        notifyOnEarning = flags[1],
                        notifyOnRankUp = flags[2],
                        notifyOnBidOutbid = flags[3],
                        notifyOnAuctionResult = flags[4],
                        notifyOnWithdrawalComplete = flags[5],
                        notifyOnWeeklyReport = flags[6],
                    )
                )
            }
        }.launchIn(viewModelScope)

        // This collector and the flag collector both rewrite referralNotifPrefs. Each copies from
        // the current value inside update, so neither erases the other's fields, whichever emits
        // first.
        userPreferences.referralEarningDigestMode
            .onEach { mode -> _state.update { it.copy(referralNotifPrefs = it.referralNotifPrefs.copy(earningDigestMode = mode)) } }
            .launchIn(viewModelScope)


        // Read the current SSID once
        _state.update { it.copy(wifiSsid = wifiInfoProvider.getWifiSsid()) }
    }
}
