/*
 * Puts pinned conversations first: arguments are reversed, and true compares above false.
 */
package com.raldenor.feature.inbox.usecase

import com.raldenor.feature.inbox.ConversationUi

public class ConversationPinnedComparator<T> : Comparator<ConversationUi> {
    override fun compare(a: ConversationUi, b: ConversationUi): Int =
        compareValues(b.isPinned, a.isPinned)
}
