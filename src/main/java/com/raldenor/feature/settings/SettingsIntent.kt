/*
 * Defines the closed set of actions the settings feature can send, each as an immutable value.
 * Toggles carry the new Boolean, choices carry the chosen enum or raw value, and actions with no
 * data are singleton objects. Nothing here does any work: a consumer must match on the subtype and
 * act on its payload.
 */
package com.raldenor.feature.settings

import com.raldenor.core.common.locale.AppLocale
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.data.datastore.WifiLossBehavior

/**
 * Because the class is sealed, a `when` over it can be exhaustive without an else branch. A new
 * subtype then fails to compile at every such `when` until it is handled.
 */
sealed class SettingsIntent {
    // ─── Node ────────────────────────────────────────────────────
    data class ChangeNodeMode(val mode: NodeMode) : SettingsIntent()
    data class ToggleSilentMode(val enabled: Boolean) : SettingsIntent()

    // ─── Battery ─────────────────────────────────────────────────
    data class ToggleAutoStart(val enabled: Boolean) : SettingsIntent()
    /**
     * Data objects have a single instance and compare equal by identity, so repeated sends of the
     * same action cannot be told apart by value.
     */
    data object FixBatteryOptimization : SettingsIntent()
    data object OpenOemSettings : SettingsIntent()

    // ─── Connection ──────────────────────────────────────────────
    data class ToggleWifiOnly(val enabled: Boolean) : SettingsIntent()
    data class ToggleAllowMobileData(val enabled: Boolean) : SettingsIntent()
    /**
     * Any Int is accepted, including zero or negative values, because no range check happens at
     * this level.
     */
    data class ChangeMobileDataLimit(val limitMb: Int) : SettingsIntent()

    // ─── Network settings ────────────────────────────────────────
    data class ChangeRelayBandwidth(val limitMb: Int) : SettingsIntent()
    data class ChangeWifiLossBehavior(val behavior: WifiLossBehavior) : SettingsIntent()
    /**
     * The SSID is passed through as given. Blank or duplicate values are not filtered here.
     */
    data class AddTrustedSsid(val ssid: String) : SettingsIntent()
    data class RemoveTrustedSsid(val ssid: String) : SettingsIntent()

    // ─── Relay ───────────────────────────────────────────────────
    data class ToggleRelay(val enabled: Boolean) : SettingsIntent()

    // ─── Notifications ───────────────────────────────────────────
    data class ToggleNotifications(val enabled: Boolean) : SettingsIntent()
    data class ToggleNetworkNotifications(val enabled: Boolean) : SettingsIntent()
    data class ToggleMessengerNotifications(val enabled: Boolean) : SettingsIntent()
    /**
     * The mode is a plain String rather than an enum, so the type does not reject unknown values.
     */
    data class ChangeEarningDigestMode(val mode: String) : SettingsIntent()
    /**
     * `field` is a free-form String naming the target setting, and it is not validated here.
     */
    data class ToggleReferralNotif(val field: String, val enabled: Boolean) : SettingsIntent()

    // ─── Work Schedule ───────────────────────────────────────────
    data class ToggleWorkSchedule(val enabled: Boolean) : SettingsIntent()
    /**
     * Encodes a time of day as minutes, so 09:30 is 9 × 60 + 30 = 570. No range is enforced here.
     */
    data class SetWorkScheduleStart(val minutesFromMidnight: Int) : SettingsIntent()
    data class SetWorkScheduleEnd(val minutesFromMidnight: Int) : SettingsIntent()

    // ─── Appearance ──────────────────────────────────────────────
    data class ChangeThemeMode(val mode: ThemeMode) : SettingsIntent()
    /**
     * The locale is nullable, so handlers must cover the null case explicitly.
     */
    data class ChangeLanguage(val locale: AppLocale?) : SettingsIntent()
    data class ToggleHaptic(val enabled: Boolean) : SettingsIntent()

    // ─── Connected Account ──────────────────────────────────────
    data object GenerateApiKey : SettingsIntent()
    data object CopyApiKey : SettingsIntent()
    data object CopyServerAddress : SettingsIntent()
    data object CopyNodeId : SettingsIntent()

    // ─── App Updates ─────────────────────────────────────────────
    data object CheckForUpdates : SettingsIntent()
    data object DownloadUpdate : SettingsIntent()
    data object DismissUpdateDialog : SettingsIntent()

    // ─── Account ─────────────────────────────────────────────────
    data object LogoutClicked : SettingsIntent()
}
