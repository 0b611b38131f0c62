package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import kotlin.jvm.internal.Ref

internal fun MutablePreferences.moveLegacyExchangeCancel(
    target: Preferences.Key<String>,
    legacy: Preferences.Key<String>,
    expected: String,
    moved: Ref.BooleanRef,
) {
    val current = this[target]
    if (this[legacy] != expected) {
        // Nothing to move; report moved only if the value already sits in the target alone.
        moved.element = this[legacy] == null && current == expected
            return
        }
    // Only an empty target or one already holding expected is written. Any other target value
    // leaves legacy in place and moved unchanged.
    if (current == null || current == expected) {
            this[target] = expected
            remove(legacy)
        moved.element = true
    }
}
