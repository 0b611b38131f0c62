/*
 * Holds every value of the settings screen in one immutable snapshot, covering theme,
 * notifications, node and server details, update checks, network rules, battery status, wallet and
 * bandwidth relay. It does no work itself: all logic lives elsewhere, and a change is made by
 * building a new instance with the generated copy(), leaving the earlier snapshot untouched.
 */
package com.raldenor.feature.settings

import com.raldenor.core.common.locale.AppLocale
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.data.datastore.WifiLossBehavior

/**
 * As a data class, equals, hashCode and copy cover all constructor fields, so changing any one
 * field gives an instance that is not equal to the old one. Each field has a default, so
 * SettingsState() gives a complete starting state. isBatteryOptimized starts true and
 * isAggressiveOem starts false. The work schedule defaults are written as hour times 60, giving
 * 540 and 1320. mobileDataLimitMb and relayBandwidthLimitMb both default to 500. serverPort
 * defaults to 8443.
 */
data class SettingsState(
    val themeMode:              ThemeMode              = ThemeMode.DARK,
    val notificationsEnabled:   Boolean                = true,
    val messengerNotificationsEnabled: Boolean          = true,
    val autoStartNode:          Boolean                = false,
    val referralNotifPrefs:     ReferralNotifPrefs     = ReferralNotifPrefs(),
    val selectedLocale:         AppLocale?             = null,
    val nodeMode:               NodeMode               = NodeMode.NETWORK_PROVIDER,
    val nodeApiKey:             String?                = null,
    val isGeneratingApiKey:     Boolean                = false,
    val appVersion:             String                 = "0.1.0",
    val nodeId:                 String?                = null,
    val localIpAddress:         String?                = null,
    val serverPort:             Int                    = 8443,
    val isServerRunning:        Boolean                = false,
    val isLoading:              Boolean                = false,
    // Update
    val isCheckingUpdate:       Boolean                = false,
    val updateAvailable:        UpdateInfo?            = null,
    val showUpdateDialog:       Boolean                = false,
    val isAdmin:                Boolean                = false,
    // Network settings
    val wifiOnly:               Boolean                = false,
    val allowMobileData:        Boolean                = true,
    val wifiLossBehavior:       WifiLossBehavior       = WifiLossBehavior.CONTINUE,
    val networkNotifications:   Boolean                = true,
    val mobileDataLimitMb:      Int                    = 500,
    val trustedSsids:           Set<String>            = emptySet(),
    val currentSsid:            String?                = null,
    val workScheduleEnabled:    Boolean                = false,
    val workScheduleStart:      Int                    = 9 * 60,
    val workScheduleEnd:        Int                    = 22 * 60,
    // Silent mode
    val silentMode:             Boolean                = false,
    val hapticEnabled:          Boolean                = true,
    // WebSocket status
    val isWsConnected:          Boolean                = false,
    // Battery optimization status
    val isBatteryOptimized:     Boolean                = true,
    val isAggressiveOem:        Boolean                = false,
    val oemManufacturer:        String                 = "",
    val oemSteps:               String                 = "",
    // Wallet
    val walletAddress:          String?                = null,
    val walletPending:          Boolean                = false,
    val walletPendingAddress:   String?                = null,
    val walletFreezeUntil:      String?                = null,
    val walletLoading:          Boolean                = false,
    val walletError:            String?                = null,
    // Bandwidth relay
    val relayEnabled:           Boolean                = false,
    val relayBandwidthLimitMb:  Int                    = 500
)
