/*
 * Pairs a visibility flag with the chat message chosen for forwarding.
 */
package com.raldenor.feature.inbox

data class ForwardPickerState(
    val show: Boolean = false,
    val message: ChatMessageUi? = null,
)
