/*
 * Keeps a Long sync cursor for each conversation in a Preferences DataStore. Reads take the
 * current snapshot, while writes and removals go through DataStore edit transactions.
 */
package com.raldenor.data.messaging

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey

import com.raldenor.shared.messaging.sync.SyncCursorStore

import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Android DataStore Preferences-backed [SyncCursorStore].
 *
 * Stores the sync sequence cursor per conversation under the key
 * "cursor_<conversationId>", in the "messaging_cursors" [DataStore]
 * instance qualified with [@Named].
 */
@Singleton
class DataStoreSyncCursorStoreImpl @Inject constructor(
    @Named("messaging_cursors") private val dataStore: DataStore<Preferences>,
) : SyncCursorStore {

    /**
     * Get, set and clear all build their key here, so they address the same entry; for example, id
     * "abc" becomes "cursor_abc".
     */
    private fun cursorKey(conversationId: String): Preferences.Key<Long> =
        longPreferencesKey("cursor_$conversationId")

    override suspend fun getAfterSeq(conversationId: String): Long {
        // first() takes only the current snapshot instead of observing changes; a missing key
        // yields 0.
        return dataStore.data.map { prefs ->
            prefs[cursorKey(conversationId)] ?: 0L
        }.first()
    }

    /**
     * Overwrites any earlier value without checking that seq increases.
     */
    override suspend fun setAfterSeq(conversationId: String, seq: Long) {
        dataStore.edit { prefs ->
            prefs[cursorKey(conversationId)] = seq
        }
    }

    /**
     * After removal, getAfterSeq returns 0 again for this conversation.
     */
    override suspend fun clearAfterSeq(conversationId: String) {
        dataStore.edit { prefs ->
            prefs.remove(cursorKey(conversationId))
        }
    }
}
