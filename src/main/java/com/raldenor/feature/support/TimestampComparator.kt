/*
 * Orders chat messages by ascending timestamp, using the timestamps' natural order.
 */
package com.raldenor.feature.support

import kotlin.comparisons.compareValues

private class TimestampComparator : Comparator<ChatMessage> {
    override fun compare(a: ChatMessage, b: ChatMessage): Int =
        compareValues(a.timestamp, b.timestamp)
}
