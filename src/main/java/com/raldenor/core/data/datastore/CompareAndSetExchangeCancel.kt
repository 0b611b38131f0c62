package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import kotlin.jvm.internal.Ref

// Replaces the stored value only when it equals the expected one; a null replacement removes it.
internal fun MutablePreferences.compareAndSetExchangeCancel(
    replaced: Ref.BooleanRef,
    key: Preferences.Key<String>,
    expected: String,
    replacement: String?,
) {
    // The flag is always overwritten, so a mismatch, including an absent value, reports false.
    replaced.element = this[key] == expected
    if (replaced.element) {
        if (replacement == null) remove(key) else this[key] = replacement
    }
}
