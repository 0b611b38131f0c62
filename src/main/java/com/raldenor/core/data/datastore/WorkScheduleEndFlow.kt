/*
 * Maps each upstream Preferences snapshot to the stored work-schedule end as an Int, substituting
 * a fallback when the key is absent.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.Preferences
import com.raldenor.core.data.datastore.UserPreferences.PreferencesKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WorkScheduleEndFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Because * binds tighter than ?:, the fallback is the whole product, 22 * 60 = 1320.
        upstream.collect { preferences ->
            collector.emit(
                preferences[PreferencesKeys.WORK_SCHEDULE_END] ?: 22 * 60,
            )
        }
    }
}
