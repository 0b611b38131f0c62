/*
 * Holds a creation-in-progress flag, the target user id and an optional selected target preview.
 */
package com.raldenor.feature.inbox

data class DirectConversationState(
    val isCreating: Boolean = false,
    val targetUserId: String = "",
    val selectedTarget: DirectTargetPreviewUi? = null
)
