/*
 * Orders conversations by a wrapped comparator first, breaking its ties by lastActivityAt, newest
 * first; compareValues ranks null lowest, so those sort last.
 */
package com.raldenor.feature.inbox.usecase

import com.raldenor.feature.inbox.ConversationUi

public class ConversationLastActivityComparator(
    private val previous: Comparator<ConversationUi>,
) : Comparator<ConversationUi> {
    override fun compare(a: ConversationUi, b: ConversationUi): Int {
        val previousCompare = previous.compare(a, b)
        if (previousCompare != 0) {
            return previousCompare
        }

        return compareValues(b.lastActivityAt, a.lastActivityAt)
    }
}
