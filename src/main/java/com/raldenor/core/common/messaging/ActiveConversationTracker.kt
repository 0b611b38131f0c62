/*
 * Holds one conversation id at a time, or null, in a state flow. setActive replaces the id and
 * clear empties it. Collectors see only the latest value.
 */
package com.raldenor.core.common.messaging

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class ActiveConversationTracker @Inject constructor() {
    private val _activeConversationId = MutableStateFlow<String?>(null)
    val activeConversationId: StateFlow<String?> = _activeConversationId.asStateFlow()

    fun setActive(conversationId: String) {
        _activeConversationId.value = conversationId
    }

    fun clear() {
        _activeConversationId.value = null
    }
}
