package com.raldenor.core.data.idempotency

import androidx.lifecycle.SavedStateHandle
import java.util.UUID

/**
 * One [SavedStateHandle]-backed key slot for ONE repeatable mutation intent.
 *
 * The key is minted once per intent and REUSED verbatim across every retry of that intent until the
 * caller [complete]s it; a new intent mints a fresh key. Because it lives in [SavedStateHandle], the
 * pending key survives process recreation.
 *
 * @param slot             names the mutation + resource (e.g. "submit-tip:pass-123")
 * @param keyPrefix        prepended to every minted key
 * @param newKey           mints the key body; defaults to a random UUID
 */
internal class IntentIdempotencyKey(
    private val savedStateHandle: SavedStateHandle,
    slot: String,
    private val keyPrefix: String = "",
    private val newKey: () -> String = { UUID.randomUUID().toString() },
) {
    // Entries are namespaced by slot, so several slots can share one handle without colliding. For
    // slot "submit-tip:pass-123" the key entry ends in ".submit-tip:pass-123.key".
    private val intentStateKey = "$STATE_PREFIX.$slot.intent"
    private val keyStateKey = "$STATE_PREFIX.$slot.key"
    // Set ONLY by [markOutcomeUnknown] for the pending key; cleared together with the key.
    private val unknownStateKey = "$STATE_PREFIX.$slot.unknown"

    /**
     * Returns the key this [intent] must be sent under: the intent's already minted key when one
     * is pending (a blind retry), otherwise a freshly minted key that is recorded before the send.
     */
    fun keyFor(intent: String): String {
        val pendingKey = savedStateHandle.get<String>(keyStateKey)
        // A stored key is reused only for the same intent. A different intent, or a blank stored
        // key, falls through and mints over the slot, which discards the earlier intent's key.
        if (!pendingKey.isNullOrBlank() && savedStateHandle.get<String>(intentStateKey) == intent) {
            return pendingKey
        }
        val minted = keyPrefix + newKey()
        // Intent and key are recorded before the key is returned, so a send that is interrupted
        // and retried after process recreation reuses this same key.
        savedStateHandle[intentStateKey] = intent
        savedStateHandle[keyStateKey] = minted
        savedStateHandle.remove<String>(unknownStateKey) // a fresh mint is never outcome-unknown
        return minted
    }

    /**
     * Read-only: the still-pending key minted for [intent], or null when none is pending for it.
     * Never mints a value.
     */
    fun pendingKey(intent: String): String? {
        return savedStateHandle.get<String>(keyStateKey)?.takeIf {
            it.isNotBlank()
        }?.takeIf {
            savedStateHandle.get<String>(intentStateKey) == intent
        }
    }

    /**
     * Records the still-pending [key] as outcome-unknown. A no-op when that key was since completed
     * or replaced.
     */
    fun markOutcomeUnknown(key: String) {
        // Comparing against the pending key drops a late mark for a key that was since completed
        // or replaced.
        if (savedStateHandle.get<String>(keyStateKey) == key) {
            savedStateHandle[unknownStateKey] = key
        }
    }

    /** Whether [key] was marked outcome-unknown. */
    fun isOutcomeUnknown(key: String): Boolean = savedStateHandle.get<String>(unknownStateKey) == key

    /**
     * Whether the currently pending key itself was marked outcome-unknown.
     * A stale unknown value for an already completed key is deliberately ignored here.
     */
    fun isPendingOutcomeUnknown(): Boolean {
        val unknownKey = savedStateHandle.get<String>(unknownStateKey)
        // A null or blank marker never counts, even when the pending key is also null.
        return !unknownKey.isNullOrBlank() && unknownKey == savedStateHandle.get<String>(keyStateKey)
    }

    /** The intent that still has a pending key, without minting one. */
    fun pendingIntent(): String? =
        savedStateHandle.get<String>(intentStateKey)?.takeIf {
            // An intent whose key entry is missing or blank is not treated as pending.
            !savedStateHandle.get<String>(keyStateKey).isNullOrBlank()
        }

    /**
     * Moves the pending intent, its exact key and its outcome-unknown marker to [target] and clears
     * them here. Returns false when nothing is pending here or [target] already holds a pending key.
     */
    fun moveTo(target: IntentIdempotencyKey): Boolean {
        val intent = pendingIntent() ?: return false
        val key = target.savedStateHandle.get<String>(target.keyStateKey)
        // An existing pending key in target is never overwritten; returning here leaves both slots
        // untouched.
        if (!key.isNullOrBlank()) return false
        target.savedStateHandle[target.intentStateKey] = intent
        target.savedStateHandle[target.keyStateKey] = savedStateHandle.get<String>(keyStateKey)
        savedStateHandle.get<String>(unknownStateKey)?.let {
            target.savedStateHandle[target.unknownStateKey] = it
        }
        // The source is cleared only after target is written, so the key is never absent from both
        // slots.
        savedStateHandle.remove<String>(intentStateKey)
        savedStateHandle.remove<String>(keyStateKey)
        savedStateHandle.remove<String>(unknownStateKey)
        return true
    }

    /** Call once the intent's outcome is resolved (applied or refused) so the next intent is fresh. */
    fun complete(key: String) {
        // Only drop the key if it is still the one just completed, so a late completion of intent A
        // can never wipe intent B's pending key that was minted after A was left behind.
        if (savedStateHandle.get<String>(keyStateKey) != key) return
        savedStateHandle.remove<String>(intentStateKey)
        savedStateHandle.remove<String>(keyStateKey)
        savedStateHandle.remove<String>(unknownStateKey)
    }

    private companion object {
        // Prefix of every saved-state entry of a slot.
        const val STATE_PREFIX = "kb3803.idempotency"
    }
}
