/*
 * Turns each upstream preferences snapshot into the withdrawal referral notification flag, with
 * one Boolean emitted per snapshot.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReferralNotifWithdrawalFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // An absent key reads as true, so this notification counts as enabled until a value is
        // written.
        upstream.collect { prefs ->
            collector.emit(prefs[UserPreferences.PreferencesKeys.REFERRAL_NOTIF_WITHDRAWAL] ?: true)
        }
    }
}
