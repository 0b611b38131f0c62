/*
 * Keeps at most one pending wallet-sign record per actor in a preferences DataStore, stored as an
 * encoded PendingMemGuardWalletSign string. Reads decode the stored value. Writes go through a
 * compare-and-set that succeeds only when the stored string still equals the encoded expected
 * record.
 */
package com.raldenor.core.data.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

class MemGuardWalletSignStore(
    private val dataStore: DataStore<Preferences>,
) {
    suspend fun readPendingMemGuardWalletSign(actorUserId: String): PendingMemGuardWalletSign? {
        val key = pendingMemGuardWalletSignKey(actorUserId)
        return dataStore.data.first()[key]
            ?.let { PendingMemGuardWalletSign.decode(it) }
    }

    suspend fun compareAndSetPendingMemGuardWalletSign(
        actorUserId: String,
        expected: PendingMemGuardWalletSign?,
        replacement: PendingMemGuardWalletSign?,
    ): Boolean {
        // Allowed transitions are from nothing to a new record with a null challengeId, from any
        // record to removal, or to a record that adds a challengeId while keeping the other four
        // fields. Clearing when nothing is expected fails here.
        require(
            when {
                expected == null -> replacement != null && replacement.challengeId == null
                replacement == null -> true
                expected.clientIntentId == replacement.clientIntentId &&
                    expected.address == replacement.address &&
                    expected.addressFingerprint == replacement.addressFingerprint &&
                    expected.startedUnbound == replacement.startedUnbound &&
                    expected.challengeId == null &&
                    replacement.challengeId != null -> true
                else -> false
            },
        )
        val key = pendingMemGuardWalletSignKey(actorUserId)
        val expectedEncoded = expected?.encode()
        var changed = false
        // The comparison and the write run inside one edit transaction. If the stored value
        // differs, nothing is written and the call returns false.
        dataStore.edit { prefs ->
            if (prefs[key] == expectedEncoded) {
                if (replacement == null) {
                    prefs.remove(key)
                } else {
                    prefs[key] = replacement.encode()
                }
                changed = true
            }
        }
        return changed
    }

    private fun pendingMemGuardWalletSignKey(actorUserId: String) =
        run {
            require(actorUserId.isNotBlank())
            // For actor id abc the key is memguard_wallet_sign_pending_v1.abc. A blank id throws
            // before any key is built.
            stringPreferencesKey("${PendingMemGuardWalletSignKeys.PAYLOAD.name}.$actorUserId")
        }

    object PendingMemGuardWalletSignKeys {
        val PAYLOAD = stringPreferencesKey("memguard_wallet_sign_pending_v1")
    }
}

/**
 * Removes every per-actor pending wallet-sign record.
 */
internal fun MutablePreferences.removePendingMemGuardWalletSignArchives() {
    val prefix = "${MemGuardWalletSignStore.PendingMemGuardWalletSignKeys.PAYLOAD.name}."
    asMap().keys.filter { it.name.startsWith(prefix) }.forEach { remove(it) }
}
