package com.raldenor.feature.inbox

/**
 * MarkRead and Dismiss target one message by id; the others take no arguments.
 */
sealed interface NotifIntent {
    data class SetFilter(val filter: NotifFilter) : NotifIntent
    data object Refresh : NotifIntent
    /** Loads the next page after the items already shown. */
    data object LoadMore : NotifIntent
    data class MarkRead(val messageId: String) : NotifIntent
    data object MarkAllRead : NotifIntent
    data class Dismiss(val messageId: String) : NotifIntent
}
