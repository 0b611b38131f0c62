/*
 * Holds the id and draft text of the message being edited.
 */
package com.raldenor.feature.inbox

data class EditMessageState(
    val editingMessageId: String? = null,
    val editingMessageText: String = "",
)
