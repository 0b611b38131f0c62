/*
 * Visibility flags for inbox dialogs and sheets, all hidden by default; the nullable ids name the
 * conversation a mute or actions sheet targets.
 */
package com.raldenor.feature.inbox

data class DialogsState(
    val showCreateDirectDialog: Boolean = false,
    val showBlockDialog: Boolean = false,
    val showReportDialog: Boolean = false,
    val showDmRequestDialog: Boolean = false,
    val showUserProfileSheet: Boolean = false,
    val showMuteDurationSheet: Boolean = false,
    val muteTargetConversationId: String? = null,
    val showConversationActionsSheet: Boolean = false,
    val conversationActionsTargetId: String? = null
)
