/*
 * Persists user and app settings in one Preferences DataStore file and exposes each one as a Flow
 * with a default for when it is missing, paired with a suspend setter that writes inside an edit
 * transaction. Related values, such as the role flag and node mode or the legacy dark flag and
 * theme mode, are written together in one edit so observers never see a half-applied change. A
 * second group keeps exchange order attempts and cancel records under keys derived from canonical
 * UUIDs. Their writes are compare-and-set: each edit re-reads the stored values and writes only if
 * they still match the caller's expected snapshot. Wallet-sign state is handed off to a helper
 * that shares the same DataStore.
 */
package com.raldenor.core.data.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate must stay top-level so the process holds a single DataStore for the
 * "user_preferences" file; opening a second DataStore on the same file fails at runtime.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

/**
 * The primary constructor accepts any DataStore; the injected constructor supplies the file-backed
 * one from the application context, so every injected user shares one store.
 */
@Singleton
class UserPreferences(private val dataStore: DataStore<Preferences>) {

    @Inject
    constructor(@ApplicationContext context: Context) : this(context.dataStore)

    // The helper is built on the same DataStore, so its edits and this class's edits are
    // serialized by the single DataStore writer and read the same data.
    private val memGuardWalletSignStore = MemGuardWalletSignStore(dataStore)

    // The string passed to each key factory is the name stored on disk; changing one orphans
    // existing values under the old name, and those reads fall back to their defaults.
    internal object PreferencesKeys {
        val ONBOARDING_COMPLETED = booleanPreferencesKey("onboarding_completed")
        val DARK_THEME = booleanPreferencesKey("dark_theme")
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val NOTIFICATIONS_ENABLED = booleanPreferencesKey("notifications_enabled")
        val MESSENGER_NOTIFICATIONS_ENABLED = booleanPreferencesKey("messenger_notifications_enabled")
        val APP_LANGUAGE = stringPreferencesKey("app_language")
        val NODE_MODE = stringPreferencesKey("node_mode")
        val ROLE_SELECTED = booleanPreferencesKey("role_selected")
        val EXCHANGE_ENTRY_ACTOR = stringPreferencesKey("exchange_entry_actor")
        val INVESTOR_CABINET_THEME = stringPreferencesKey("investor_cabinet_theme")
        val INVESTOR_CABINET_TAB = stringPreferencesKey("investor_cabinet_tab")
        val INVESTOR_CABINET_ENABLED = booleanPreferencesKey("investor_cabinet_enabled")
        val VALIDATOR_STORAGE_LIMIT_GB = intPreferencesKey("validator_storage_limit_gb")
        val VALIDATOR_AUTO_UPDATE_ENABLED = booleanPreferencesKey("validator_auto_update_enabled")
        val WIFI_ONLY = booleanPreferencesKey("wifi_only")
        val ALLOW_MOBILE_DATA = booleanPreferencesKey("allow_mobile_data")
        val NETWORK_NOTIFICATIONS = booleanPreferencesKey("network_notifications")
        val MOBILE_DATA_LIMIT_MB = intPreferencesKey("mobile_data_limit_mb")
        val TRUSTED_SSIDS = stringSetPreferencesKey("trusted_ssids")
        val SILENT_MODE = booleanPreferencesKey("silent_mode")

        val HAPTIC_ENABLED = booleanPreferencesKey("haptic_enabled")
        // Whether to start the node when the app opens.
        val AUTO_START_NODE = booleanPreferencesKey("auto_start_node")
        val CACHED_AVATAR_URL = stringPreferencesKey("cached_avatar_url")
        val REFERENCE_WALLET_ADDRESS = stringPreferencesKey("reference_wallet_address")
        val WORK_SCHEDULE_ENABLED = booleanPreferencesKey("work_schedule_enabled")
        val WORK_SCHEDULE_START = intPreferencesKey("work_schedule_start")
        val WORK_SCHEDULE_END = intPreferencesKey("work_schedule_end")
        val REFERRAL_NOTIF_NEW_REFERRAL = booleanPreferencesKey("referral_notif_new_referral")
        val REFERRAL_NOTIF_EARNING = booleanPreferencesKey("referral_notif_earning")
        val REFERRAL_NOTIF_RANK_UP = booleanPreferencesKey("referral_notif_rank_up")
        val REFERRAL_NOTIF_BID_OUTBID = booleanPreferencesKey("referral_notif_bid_outbid")
        val REFERRAL_NOTIF_AUCTION_RESULT = booleanPreferencesKey("referral_notif_auction_result")
        val REFERRAL_NOTIF_WITHDRAWAL = booleanPreferencesKey("referral_notif_withdrawal")
        val REFERRAL_NOTIF_WEEKLY_REPORT = booleanPreferencesKey("referral_notif_weekly_report")
        val REFERRAL_EARNING_DIGEST_MODE = stringPreferencesKey("referral_earning_digest_mode")
        val RELAY_ENABLED = booleanPreferencesKey("relay_enabled")
        val RELAY_BANDWIDTH_LIMIT_MB = intPreferencesKey("relay_bandwidth_limit_mb")
        val RELAY_TRUSTED_COUNTRY = stringPreferencesKey("relay_trusted_country")
        val RELAY_CLIENT_CONSENTED = booleanPreferencesKey("relay_client_consented")
    }

    // Each read flow re-emits whenever any key in the file changes and substitutes a default when
    // the key is absent; here the default is false.
    val isOnboardingCompleted: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[PreferencesKeys.ONBOARDING_COMPLETED] ?: false
    }

    /**
     * THEME_MODE takes precedence. DARK_THEME is consulted only when THEME_MODE is absent.
     */
    val themeMode: Flow<ThemeMode> = ThemeModeFlow(dataStore.data)

    /**
     * SYSTEM and LIGHT both emit false.
     */
    val isDarkTheme: Flow<Boolean> = themeMode.map { it == ThemeMode.DARK }

    // Absent means enabled: a user who never toggled notifications is treated as opted in.
    val notificationsEnabled: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[PreferencesKeys.NOTIFICATIONS_ENABLED] ?: true
    }

    val messengerNotificationsEnabled: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[PreferencesKeys.MESSENGER_NOTIFICATIONS_ENABLED] ?: true
    }

    // The referral notification flows default to true when unset, except the weekly report, which
    // defaults to false.
    val referralNotifNewReferral: Flow<Boolean> = dataStore.data.map { it[PreferencesKeys.REFERRAL_NOTIF_NEW_REFERRAL] ?: true }
    val referralNotifEarning: Flow<Boolean> = dataStore.data.map { it[PreferencesKeys.REFERRAL_NOTIF_EARNING] ?: true }
    val referralNotifRankUp: Flow<Boolean> = dataStore.data.map { it[PreferencesKeys.REFERRAL_NOTIF_RANK_UP] ?: true }
    val referralNotifBidOutbid: Flow<Boolean> = dataStore.data.map { it[PreferencesKeys.REFERRAL_NOTIF_BID_OUTBID] ?: true }
    val referralNotifAuctionResult: Flow<Boolean> = dataStore.data.map { it[PreferencesKeys.REFERRAL_NOTIF_AUCTION_RESULT] ?: true }
    val referralNotifWithdrawal: Flow<Boolean> = dataStore.data.map { it[PreferencesKeys.REFERRAL_NOTIF_WITHDRAWAL] ?: true }
    val referralNotifWeeklyReport: Flow<Boolean> = dataStore.data.map { it[PreferencesKeys.REFERRAL_NOTIF_WEEKLY_REPORT] ?: false }

    val appLanguage: Flow<AppLanguage> = AppLanguageFlow(dataStore.data)

    val nodeMode: Flow<NodeMode> = NodeModeFlow(dataStore.data)

    val isRoleSelected: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[PreferencesKeys.ROLE_SELECTED] ?: false
    }

    // Actor ID of the selected Exchange entry; null until one is chosen.
    val exchangeEntryActorId: Flow<String?> = dataStore.data.map { preferences ->
        preferences[PreferencesKeys.EXCHANGE_ENTRY_ACTOR]
    }

    suspend fun setOnboardingCompleted(completed: Boolean) {
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.ONBOARDING_COMPLETED] = completed
        }
    }

    // Both keys are written in one transaction, so the legacy boolean and the mode string always
    // agree after this call; choosing dark here can never leave the mode at SYSTEM.
    suspend fun setDarkTheme(dark: Boolean) {
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.DARK_THEME] = dark
            preferences[PreferencesKeys.THEME_MODE] = if (dark) ThemeMode.DARK.code else ThemeMode.LIGHT.code
        }
    }

    suspend fun setThemeMode(mode: ThemeMode) {
        dataStore.edit { preferences -> preferences.setThemeMode(mode) }
    }

    suspend fun setNotificationsEnabled(enabled: Boolean) {
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.NOTIFICATIONS_ENABLED] = enabled
        }
    }

    suspend fun setMessengerNotificationsEnabled(enabled: Boolean) {
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.MESSENGER_NOTIFICATIONS_ENABLED] = enabled
        }
    }

    suspend fun setReferralNotifNewReferral(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.REFERRAL_NOTIF_NEW_REFERRAL] = enabled }
    }
    suspend fun setReferralNotifEarning(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.REFERRAL_NOTIF_EARNING] = enabled }
    }
    suspend fun setReferralNotifRankUp(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.REFERRAL_NOTIF_RANK_UP] = enabled }
    }
    suspend fun setReferralNotifBidOutbid(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.REFERRAL_NOTIF_BID_OUTBID] = enabled }
    }
    suspend fun setReferralNotifAuctionResult(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.REFERRAL_NOTIF_AUCTION_RESULT] = enabled }
    }
    suspend fun setReferralNotifWithdrawal(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.REFERRAL_NOTIF_WITHDRAWAL] = enabled }
    }
    suspend fun setReferralNotifWeeklyReport(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.REFERRAL_NOTIF_WEEKLY_REPORT] = enabled }
    }

    // When nothing is stored the mode reads as "BATCHED"; the setter stores whatever string it
    // receives.
    val referralEarningDigestMode: Flow<String> = dataStore.data.map {
        it[PreferencesKeys.REFERRAL_EARNING_DIGEST_MODE] ?: "BATCHED"
    }

    suspend fun setReferralEarningDigestMode(mode: String) {
        dataStore.edit { it[PreferencesKeys.REFERRAL_EARNING_DIGEST_MODE] = mode }
    }

    suspend fun setAppLanguage(language: AppLanguage) {
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.APP_LANGUAGE] = language.code
        }
    }

    suspend fun setNodeMode(mode: NodeMode) {
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.NODE_MODE] = mode.code
        }
    }

    suspend fun setRoleSelected(selected: Boolean) {
        dataStore.edit { it[PreferencesKeys.ROLE_SELECTED] = selected }
    }

    suspend fun selectExchangeEntry(actorId: String) {
        // Throws IllegalArgumentException before any write for a blank id, an id longer than 128
        // characters, or one with leading or trailing whitespace, so " abc" is rejected rather
        // than trimmed.
        require(actorId.isNotBlank() && actorId.length <= 128 && actorId == actorId.trim())
        dataStore.edit { it[PreferencesKeys.EXCHANGE_ENTRY_ACTOR] = actorId }
    }

    val investorCabinetTheme: Flow<InvestorCabinetTheme> = InvestorCabinetThemeFlow(dataStore.data)

    val investorCabinetTab: Flow<InvestorCabinetTab> = InvestorCabinetTabFlow(dataStore.data)

    val investorCabinetEnabled: Flow<Boolean> = dataStore.data.map {
        it[PreferencesKeys.INVESTOR_CABINET_ENABLED] ?: false
    }

    val validatorStorageLimitGb: Flow<Int> = dataStore.data.map {
        // Zero is both the default and the lowest value the setter allows.
        it[PreferencesKeys.VALIDATOR_STORAGE_LIMIT_GB] ?: 0
    }

    val validatorAutoUpdateEnabled: Flow<Boolean> = dataStore.data.map {
        it[PreferencesKeys.VALIDATOR_AUTO_UPDATE_ENABLED] ?: true
    }

    suspend fun setInvestorCabinetTheme(theme: InvestorCabinetTheme) {
        dataStore.edit { it[PreferencesKeys.INVESTOR_CABINET_THEME] = theme.code }
    }

    suspend fun setInvestorCabinetTab(tab: InvestorCabinetTab) {
        dataStore.edit { it[PreferencesKeys.INVESTOR_CABINET_TAB] = tab.code }
    }

    suspend fun setInvestorCabinetEnabled(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.INVESTOR_CABINET_ENABLED] = enabled }
    }

    suspend fun setValidatorStorageLimitGb(valueGb: Int) {
        // Out-of-range input is clamped, not rejected: 2000 is stored as 1024 and -5 as 0.
        dataStore.edit { it[PreferencesKeys.VALIDATOR_STORAGE_LIMIT_GB] = valueGb.coerceIn(0, 1024) }
    }

    suspend fun setValidatorAutoUpdateEnabled(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.VALIDATOR_AUTO_UPDATE_ENABLED] = enabled }
    }

    // Writing the mode and the flag in one edit means observers of isRoleSelected never see true
    // while the old mode is still stored.
    suspend fun selectRole(mode: NodeMode) {
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.NODE_MODE] = mode.code
            preferences[PreferencesKeys.ROLE_SELECTED] = true
        }
    }

    // --- Mobile network settings ---------------------------------------

    val wifiOnly: Flow<Boolean> = dataStore.data.map { it[PreferencesKeys.WIFI_ONLY] ?: false }
    // Mobile data is allowed by default, while Wi-Fi-only and network notifications default to
    // off.
    val allowMobileData: Flow<Boolean> = dataStore.data.map { it[PreferencesKeys.ALLOW_MOBILE_DATA] ?: true }
    val networkNotifications: Flow<Boolean> = dataStore.data.map { it[PreferencesKeys.NETWORK_NOTIFICATIONS] ?: false }
    val mobileDataLimitMb: Flow<Int> = dataStore.data.map { it[PreferencesKeys.MOBILE_DATA_LIMIT_MB] ?: 0 }
    // An empty set is returned when no SSIDs were ever saved.
    val trustedSsids: Flow<Set<String>> = dataStore.data.map { it[PreferencesKeys.TRUSTED_SSIDS] ?: emptySet() }

    val wifiLossBehavior: Flow<WifiLossBehavior> = dataStore.getWifiLossBehavior()

    suspend fun setWifiOnly(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.WIFI_ONLY] = enabled }
    }

    suspend fun setAllowMobileData(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.ALLOW_MOBILE_DATA] = enabled }
    }

    suspend fun setNetworkNotifications(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.NETWORK_NOTIFICATIONS] = enabled }
    }

    suspend fun setMobileDataLimitMb(limitMb: Int) {
        // Clamped to 0..1,000,000, so a negative limit is stored as 0 and the default 0 is
        // reachable.
        dataStore.edit { it[PreferencesKeys.MOBILE_DATA_LIMIT_MB] = limitMb.coerceIn(0, 1_000_000) }
    }

    suspend fun setWifiLossBehavior(behavior: WifiLossBehavior) {
        dataStore.edit { it.setWifiLossBehavior(behavior) }
    }

    suspend fun addTrustedSsid(ssid: String) {
        dataStore.edit { prefs ->
            val current = prefs[PreferencesKeys.TRUSTED_SSIDS] ?: emptySet()
            // Set addition makes duplicates a no-op, and trimming first means "Home " and "Home"
            // collapse into one entry.
            prefs[PreferencesKeys.TRUSTED_SSIDS] = current + ssid.trim()
        }
    }

    suspend fun removeTrustedSsid(ssid: String) {
        dataStore.edit { prefs ->
            val current = prefs[PreferencesKeys.TRUSTED_SSIDS] ?: emptySet()
            // The given string is compared exactly as passed, without trimming; removing an SSID
            // that is not present leaves the set unchanged.
            prefs[PreferencesKeys.TRUSTED_SSIDS] = current - ssid
        }
    }

    val silentMode: Flow<Boolean> = dataStore.data.map {
        it[PreferencesKeys.SILENT_MODE] ?: false
    }

    suspend fun setSilentMode(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.SILENT_MODE] = enabled }
    }

    val hapticEnabled: Flow<Boolean> = dataStore.data.map {
        it[PreferencesKeys.HAPTIC_ENABLED] ?: true
    }

    suspend fun setHapticEnabled(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.HAPTIC_ENABLED] = enabled }
    }

    /** Whether the app should start the node when it opens ("always online"). */
    val autoStartNode: Flow<Boolean> = dataStore.data.map { it[PreferencesKeys.AUTO_START_NODE] ?: false }

    suspend fun setAutoStartNode(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.AUTO_START_NODE] = enabled }
    }

    // Last known avatar URL.
    val cachedAvatarUrl: Flow<String?> = dataStore.data.map { it[PreferencesKeys.CACHED_AVATAR_URL] }

    // Passing null deletes the key, so cachedAvatarUrl emits null again instead of an empty
    // string.
    suspend fun setCachedAvatarUrl(url: String?) {
        dataStore.edit { prefs ->
            if (url != null) {
                prefs[PreferencesKeys.CACHED_AVATAR_URL] = url
            } else {
                prefs.remove(PreferencesKeys.CACHED_AVATAR_URL)
            }
        }
    }

    val referenceWalletAddress: Flow<String?> = dataStore.data.map {
        val address = it[PreferencesKeys.REFERENCE_WALLET_ADDRESS]
        // A stored empty or whitespace value is read as null, so callers see a single "no address"
        // state.
        address?.takeIf { value -> value.isNotBlank() }
    }

    suspend fun setReferenceWalletAddress(address: String?) {
        // Null and whitespace are both saved as "", which the flow above maps to null; for
        // example, setting "  " makes the flow emit null.
        val cleaned = address?.trim().orEmpty()
        dataStore.edit { prefs ->
            prefs[PreferencesKeys.REFERENCE_WALLET_ADDRESS] = cleaned
        }
    }

    // Removes the key entirely, unlike storing null, which leaves an empty string behind.
    suspend fun clearReferenceWalletAddress() {
        dataStore.edit { prefs ->
            prefs.remove(PreferencesKeys.REFERENCE_WALLET_ADDRESS)
        }
    }

    // The lookup is delegated to the shared helper.
    suspend fun readPendingMemGuardWalletSign(
        actorUserId: String,
    ): PendingMemGuardWalletSign? =
        memGuardWalletSignStore.readPendingMemGuardWalletSign(actorUserId)

    /**
     * Forwards to [memGuardWalletSignStore].
     */
    suspend fun compareAndSetPendingMemGuardWalletSign(
        actorUserId: String,
        expected: PendingMemGuardWalletSign?,
        replacement: PendingMemGuardWalletSign?,
    ): Boolean = memGuardWalletSignStore.compareAndSetPendingMemGuardWalletSign(
        actorUserId,
        expected,
        replacement,
    )

    // --- Work schedule ---------------------------------------------------
    // workScheduleStart/End: minutes since midnight (e.g., 480 = 08:00).

    val workScheduleEnabled: Flow<Boolean> = dataStore.data.map {
        // Work-schedule reads fall back to off, 480 and 1020 when unset.
        it[PreferencesKeys.WORK_SCHEDULE_ENABLED] ?: false
    }

    val workScheduleStart: Flow<Int> = dataStore.data.map {
        it[PreferencesKeys.WORK_SCHEDULE_START] ?: 480 // 08:00
    }

    val workScheduleEnd: Flow<Int> = dataStore.data.map {
        it[PreferencesKeys.WORK_SCHEDULE_END] ?: 1020 // 17:00
    }

    suspend fun setWorkScheduleEnabled(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.WORK_SCHEDULE_ENABLED] = enabled }
    }

    suspend fun setWorkScheduleStart(minutesFromMidnight: Int) {
        // Stored as given with no range check, so values outside one day's minutes are kept
        // unchanged.
        dataStore.edit { it[PreferencesKeys.WORK_SCHEDULE_START] = minutesFromMidnight }
    }

    suspend fun setWorkScheduleEnd(minutesFromMidnight: Int) {
        dataStore.edit { it[PreferencesKeys.WORK_SCHEDULE_END] = minutesFromMidnight }
    }

    // --- Exchange order idempotency -------------------------------------
    // Writes are compare-and-set against an expected snapshot inside one edit.

    internal suspend fun readExchangeOrderAttempt(actorId: String): String? {
        // Reads a single snapshot through first(); the value can be stale by the time the caller
        // writes, which is why updates go through compareAndSetExchangeOrderAttempt.
        return dataStore.data.first()[exchangeOrderAttemptKey(actorId)]
    }

    internal suspend fun readArchivedExchangeOrderAttempt(
        actorId: String,
        clientIntentId: String,
    ): String? {
        // Building the key validates both ids as canonical UUIDs, so an invalid id throws instead
        // of returning null.
        return dataStore.data.first()[
            exchangeOrderAttemptArchiveKey(actorId, clientIntentId)
        ]
    }

    internal suspend fun readExchangeOrderAttemptStorage(
        actorId: String,
    ): ExchangeOrderAttemptStorage {
        val key = exchangeOrderAttemptKey(actorId)
        // Current value, terminal index and archives come from one snapshot, which makes the
        // result usable as the expected argument of the compare-and-set below.
        return dataStore.data.first().exchangeOrderAttemptStorage(key)
    }

    // Returns true only when every stored value matched expected and the replacement was written.
    // Returns false on any mismatch without writing. Throws on bad ids or on a replacement that
    // breaks the rules checked first.
    internal suspend fun compareAndSetExchangeOrderAttempt(
        actorId: String,
        expected: ExchangeOrderAttemptStorage,
        replacement: ExchangeOrderAttemptStorage,
    ): Boolean {
        val key = exchangeOrderAttemptKey(actorId)
        val current = replacement.current
        // A replacement must always carry a non-blank current value; clearing an attempt is not
        // possible through this method.
        require(!current.isNullOrBlank()) { "exchange_attempt_empty" }
        // An identical replacement is rejected, so every successful call changes something.
        require(replacement != expected) {
            "exchange_attempt_transition_required"
        }
        // Once a terminal index exists it cannot be dropped: if expected has one, the replacement
        // must have one too, while null to null and null to a value are allowed.
        require(replacement.terminalIndex != null || expected.terminalIndex == null) {
            "exchange_attempt_index_required"
        }
        // Archive keys for every intent present in either snapshot.
        val archiveKeys = (
            expected.archives.keys + replacement.archives.keys
            ).associateWith { intentId ->
            exchangeOrderAttemptArchiveKey(actorId, intentId)
        }
        var replaced = false
        // The comparisons run inside the edit block, so no other writer can change the keys
        // between the check and the write.
        dataStore.edit { prefs ->
            val terminalIndexKey = key.exchangeOrderTerminalIndexKey()
            // Any difference in the current value, the terminal index or any one archive aborts
            // the edit; replaced stays false and nothing is written.
            if (
                prefs[key] != expected.current ||
                prefs[terminalIndexKey] != expected.terminalIndex ||
                archiveKeys.any { (intentId, archiveKey) ->
                    prefs[archiveKey] != expected.archives[intentId]
                }
            ) return@edit
            // An archive present in expected but missing from replacement is deleted here.
            archiveKeys.forEach { (intentId, archiveKey) ->
                val next = replacement.archives[intentId]
                if (next == null) prefs.remove(archiveKey) else prefs[archiveKey] = next
            }
            prefs[key] = current
            val terminalIndex = replacement.terminalIndex
            if (terminalIndex == null) prefs.remove(terminalIndexKey)
            else prefs[terminalIndexKey] = terminalIndex
            // edit returns only after the change is committed, so reading replaced afterwards
            // reflects a persisted write. If the write itself fails, the exception propagates
            // instead.
            replaced = true
        }
        return replaced
    }

    // Archive entries are found by name prefix. For a key "exchange_order_attempt_v1_<actor>", the
    // prefix is that name plus "_terminal_", and whatever follows it becomes the intent id in the
    // map. A value that is not a String is mapped to "".
    internal fun Preferences.exchangeOrderAttemptStorage(
        key: Preferences.Key<String>,
    ): ExchangeOrderAttemptStorage {
        // The terminal index key uses a different name prefix, so it never matches this archive
        // prefix.
        val archivePrefix = "${key.name}_terminal_"
        return ExchangeOrderAttemptStorage(
            current = this[key],
            terminalIndex = this[key.exchangeOrderTerminalIndexKey()],
            archives = asMap()
                .entries
                .filter { (candidate) -> candidate.name.startsWith(archivePrefix) }
                .associate { (candidate, value) ->
                    candidate.name.removePrefix(archivePrefix) to (value as? String).orEmpty()
                },
        )
    }

    // The intent id is canonicalized, so the same UUID in upper or lower case maps to one archive
    // key.
    private fun exchangeOrderAttemptArchiveKey(
        actorId: String,
        clientIntentId: String,
    ): Preferences.Key<String> = stringPreferencesKey(
        "${exchangeOrderAttemptKey(actorId).name}_terminal_" +
            canonicalExchangeUuid(clientIntentId, "exchange_intent_invalid"),
    )

    // Swaps the name prefix: "exchange_order_attempt_v1_X" becomes
    // "exchange_order_terminal_order_v1_X". A key without that prefix keeps its full name after
    // the swapped prefix.
    internal fun Preferences.Key<String>.exchangeOrderTerminalIndexKey(): Preferences.Key<String> =
        stringPreferencesKey(
            "exchange_order_terminal_order_v1_" +
                name.removePrefix("exchange_order_attempt_v1_"),
        )

    // This actor-only key is where older cancel records were stored; it is read by
    // readLegacyExchangeCancel and moved by moveLegacyExchangeCancel.
    private fun exchangeCancelKey(actorId: String): Preferences.Key<String> =
        stringPreferencesKey(
            "exchange_order_cancel_v1_" +
                canonicalExchangeUuid(actorId, "exchange_actor_invalid"),
        )

    // Cancel records are keyed per actor and order.
    private fun exchangeCancelOrderPrefix(actorId: String): String =
        "exchange_order_cancel_by_order_v1_" +
            canonicalExchangeUuid(actorId, "exchange_actor_invalid") + "_"

    // The key name is the actor prefix plus the canonical order id, both validated.
    private fun exchangeCancelOrderKey(
        actorId: String,
        orderId: String,
    ): Preferences.Key<String> = stringPreferencesKey(
        exchangeCancelOrderPrefix(actorId) +
            canonicalExchangeUuid(orderId, "exchange_order_invalid"),
    )

    // Cancel archives hang off the actor-only key name, so their prefix differs from the per-order
    // prefix and they never appear in readExchangeCancels.
    private fun exchangeCancelArchiveKey(
        actorId: String,
        intentId: String,
    ): Preferences.Key<String> = stringPreferencesKey(
        "${exchangeCancelKey(actorId).name}_terminal_" +
            canonicalExchangeUuid(intentId, "exchange_intent_invalid"),
    )

    // Cancel record stored under the older actor-only key.
    internal suspend fun readLegacyExchangeCancel(actorId: String): String? =
        dataStore.data.first()[exchangeCancelKey(actorId)]

    // Returns null when no cancel record exists for that actor and order pair.
    internal suspend fun readExchangeCancel(
        actorId: String,
        orderId: String,
    ): String? = dataStore.data.first()[exchangeCancelOrderKey(actorId, orderId)]

    // The map is keyed by canonical order id and sorted by it, so iteration order is stable across
    // calls; a value that is not a String becomes "".
    internal suspend fun readExchangeCancels(actorId: String): Map<String, String> {
        val prefix = exchangeCancelOrderPrefix(actorId)
        return dataStore.data.first().asMap()
            .entries
            .filter { (key) -> key.name.startsWith(prefix) }
            .associate { (key, value) ->
                key.name.removePrefix(prefix) to (value as? String).orEmpty()
            }
            .toSortedMap()
    }

    // The move happens only if the per-order slot is empty and the legacy value still equals
    // expected. Both steps run in one edit, so the record is never present in both places or
    // missing from both.
    internal suspend fun moveLegacyExchangeCancel(
        actorId: String,
        orderId: String,
        expected: String,
    ): Boolean {
        val legacy = exchangeCancelKey(actorId)
        val target = exchangeCancelOrderKey(actorId, orderId)
        var moved = false
        dataStore.edit { prefs ->
            if (prefs[target] != null || prefs[legacy] != expected) return@edit
            prefs[target] = expected
            prefs.remove(legacy)
            moved = true
        }
        return moved
    }

    // Passing null as expected means "write only if no record exists yet".
    internal suspend fun compareAndSetExchangeCancel(
        actorId: String,
        orderId: String,
        expected: String?,
        replacement: String,
    ): Boolean {
        val key = exchangeCancelOrderKey(actorId, orderId)
        var replaced = false
        dataStore.edit { prefs ->
            if (prefs[key] != expected) return@edit
            prefs[key] = replacement
            replaced = true
        }
        return replaced
    }

    /**
     * Stores [receipt] under the archive key of [intentId] and removes the order's
     * cancel record, if that record still equals [expected].
     */
    internal suspend fun archiveExchangeCancel(
        actorId: String,
        orderId: String,
        intentId: String,
        expected: String?,
        receipt: String,
    ): Boolean {
        val key = exchangeCancelOrderKey(actorId, orderId)
        val archive = exchangeCancelArchiveKey(actorId, intentId)
        var archived = false
        dataStore.edit { prefs ->
            if (prefs[key] != expected || prefs[archive] != null) return@edit
            prefs[archive] = receipt
            prefs.remove(key)
            archived = true
        }
        return archived
    }

    // Every attempt key passes through canonicalExchangeUuid, so the key name depends only on the
    // UUID value and not on the letter case of the input.
    private fun exchangeOrderAttemptKey(actorId: String): Preferences.Key<String> =
        stringPreferencesKey(
            "exchange_order_attempt_v1_" +
                canonicalExchangeUuid(actorId, "exchange_actor_invalid"),
        )

    // All three checks throw IllegalArgumentException with the given code as the message.
    // UUID.fromString accepts some forms that are not canonical, so the round-trip comparison
    // admits only the standard form. The nil UUID is rejected, and the lowercase string from
    // toString is returned.
    private fun canonicalExchangeUuid(raw: String, code: String): String {
        require(raw.length == 36 && raw == raw.trim()) { code }
        val parsed = try {
            UUID.fromString(raw)
        } catch (e: IllegalArgumentException) {
            throw IllegalArgumentException(code)
        }
        require(parsed.toString().equals(raw, ignoreCase = true) && parsed != UUID(0L, 0L)) {
            code
        }
        return parsed.toString()
    }

    /**
     * Removes the account-specific entries.
     */
    suspend fun clearUserSpecificData() {
        // A single edit removes everything at once. Theme, language, notification, network and
        // relay settings other than consent are kept.
        dataStore.edit { preferences ->
            preferences.remove(PreferencesKeys.ONBOARDING_COMPLETED)
            preferences.remove(PreferencesKeys.NODE_MODE)
            preferences.remove(PreferencesKeys.ROLE_SELECTED)
            preferences.remove(PreferencesKeys.EXCHANGE_ENTRY_ACTOR)
            preferences.remove(PreferencesKeys.RELAY_CLIENT_CONSENTED)
            preferences.remove(PreferencesKeys.REFERENCE_WALLET_ADDRESS)
            preferences.remove(PreferencesKeys.CACHED_AVATAR_URL)
            preferences.remove(MemGuardWalletSignStore.PendingMemGuardWalletSignKeys.PAYLOAD)
            preferences.removePendingMemGuardWalletSignArchives()
        }
    }

    // Relay is off unless explicitly enabled.
    fun isRelayEnabled(): Flow<Boolean> = dataStore.data.map { it[PreferencesKeys.RELAY_ENABLED] ?: false }

    suspend fun setRelayEnabled(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.RELAY_ENABLED] = enabled }
    }

    // Defaults to 10 MB when unset; the setter stores the value unclamped.
    fun getRelayBandwidthLimit(): Flow<Int> = dataStore.data.map { it[PreferencesKeys.RELAY_BANDWIDTH_LIMIT_MB] ?: 10 }

    suspend fun setRelayBandwidthLimit(mb: Int) {
        dataStore.edit { it[PreferencesKeys.RELAY_BANDWIDTH_LIMIT_MB] = mb }
    }

    // This is a one-shot suspend read rather than a stream, returning "" when no country was
    // saved.
    suspend fun getRelayTrustedCountry(): String = dataStore.data.map { it[PreferencesKeys.RELAY_TRUSTED_COUNTRY] ?: "" }.first()

    suspend fun setRelayTrustedCountry(country: String) {
        // Kotlin's uppercase() ignores the default locale, so "de" always becomes "DE".
        dataStore.edit { it[PreferencesKeys.RELAY_TRUSTED_COUNTRY] = country.uppercase() }
    }

    // This is a one-shot suspend read that returns false until consent is stored;
    // clearUserSpecificData also removes this key.
    suspend fun isRelayClientConsented(): Boolean = dataStore.data.map { it[PreferencesKeys.RELAY_CLIENT_CONSENTED] ?: false }.first()

    suspend fun setRelayClientConsented(consented: Boolean) {
        dataStore.edit { it[PreferencesKeys.RELAY_CLIENT_CONSENTED] = consented }
    }

}
