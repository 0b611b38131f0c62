/*
 * Turns each upstream preferences snapshot into the weekly-report referral notification flag, with
 * one Boolean emitted per snapshot.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReferralNotifWeeklyReportFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Unlike the auction-result and withdrawal flags, an absent key here reads as false, so it
        // counts as disabled until written.
        upstream.collect { prefs ->
            collector.emit(prefs[UserPreferences.PreferencesKeys.REFERRAL_NOTIF_WEEKLY_REPORT] ?: false)
        }
    }
}
