/*
 * Maps each upstream Preferences snapshot to the stored work-schedule start as an Int,
 * substituting a fallback when the key is absent.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WorkScheduleStartFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Because * binds tighter than ?:, the fallback is the whole product, 9 * 60 = 540.
        upstream.collect { preferences ->
            collector.emit(
                preferences[PreferencesKeys.WORK_SCHEDULE_START] ?: 9 * 60,
            )
        }
    }
}
