/*
 * Maps conversation ids to mute expiries in a concurrent map. The setters change one entry, the
 * update methods replace the whole map, and isMuted compares an expiry with the current time.
 */
package com.raldenor.core.common.messaging

import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MutedConversationCache @Inject constructor() {
    // Long.MAX_VALUE marks a conversation muted with no expiry.
    private val expiryMap = ConcurrentHashMap<String, Long>()

    fun setMutedUntilMillis(conversationId: String, expiryMillis: Long?) {
        if (expiryMillis != null) {
            expiryMap[conversationId] = expiryMillis
        } else {
            expiryMap.remove(conversationId)
        }
    }

    fun setMuted(conversationId: String, muted: Boolean) {
        setMutedUntilMillis(conversationId, if (muted) Long.MAX_VALUE else null)
    }

    fun isMuted(conversationId: String): Boolean {
        val expiry = expiryMap[conversationId] ?: return false
        if (expiry == Long.MAX_VALUE) return true
        // Expired entries stay in the map but read as unmuted. For example, an expiry of 1000
        // mutes at time 999 but not at 1000.
        return System.currentTimeMillis() < expiry
    }

    fun updateAllWithExpiry(expiryByConversation: Map<String, Long>) {
        expiryMap.putAll(expiryByConversation)
        // After putAll, dropping keys absent from the argument leaves the map equal to it, and an
        // empty argument clears it.
        expiryMap.keys.retainAll(expiryByConversation.keys)
    }

    fun updateAll(mutedSet: Set<String>) {
        updateAllWithExpiry(mutedSet.associateWith { Long.MAX_VALUE })
    }
}
