package com.raldenor.core.data.datastore

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import kotlin.jvm.internal.Ref

// Moves the receipt into the archive key only if the current value still matches
// and nothing has been archived yet.
internal fun MutablePreferences.archiveExchangeCancel(
    key: Preferences.Key<String>,
    expected: String,
    archive: Preferences.Key<String>,
    receipt: String,
    archived: Ref.BooleanRef,
) {
    // An existing archive is never overwritten; on mismatch nothing changes and the flag keeps its
    // incoming value.
    if (this[key] == expected && this[archive] == null) {
        this[archive] = receipt
        remove(key)
        archived.element = true
    }
}
