/*
 * Does a compare-and-set on one stored exchange order attempt and its side keys within a single
 * edit, and reports through the shared boolean reference whether it wrote.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import kotlin.jvm.internal.Ref

// Writes the replacement attempt (current value, terminal index and archives) only
// when the stored attempt equals the expected one.
internal fun MutablePreferences.compareAndSetExchangeOrderAttempt(
    userPreferences: UserPreferences,
    replaced: Ref.BooleanRef,
    key: Preferences.Key<String>,
    expected: ExchangeOrderAttemptStorage,
    replacementCurrent: String,
    replacement: ExchangeOrderAttemptStorage,
    archiveKeys: Map<String, Preferences.Key<String>>,
) {
    // The check compares decoded storage objects rather than raw strings, so it succeeds when
    // ExchangeOrderAttemptStorage equality holds.
    replaced.element = with(userPreferences) { exchangeOrderAttemptStorage(key) } == expected
    if (replaced.element) {
        this[key] = replacementCurrent
        val indexKey = with(userPreferences) { key.exchangeOrderTerminalIndexKey() }
        // A null terminal index or a missing archive entry removes that key, so no stale value is
        // left behind.
        replacement.terminalIndex?.let { this[indexKey] = it } ?: remove(indexKey)
        archiveKeys.forEach { (intent, archiveKey) ->
            replacement.archives[intent]?.let { this[archiveKey] = it }
                ?: remove(archiveKey)
        }
    }
}
