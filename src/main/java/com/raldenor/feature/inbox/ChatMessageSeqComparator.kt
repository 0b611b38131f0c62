/*
 * Orders items by their seq values in ascending order, treating every item as a ChatMessageUi.
 */
package com.raldenor.feature.inbox

internal class ChatMessageSeqComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Any item that is not a ChatMessageUi throws here.
        val left = a as ChatMessageUi
        val right = b as ChatMessageUi
        return compareValues(left.seq, right.seq)
    }
}
