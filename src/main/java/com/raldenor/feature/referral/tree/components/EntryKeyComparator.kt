package com.raldenor.feature.referral.tree.components

import kotlin.comparisons.compareValues

/** Orders map entries by their integer key. */
class EntryKeyComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Throws ClassCastException for anything that is not a Map.Entry.
        val keyA = (a as Map.Entry<Int, *>).key
        val keyB = (b as Map.Entry<Int, *>).key
        return compareValues(keyA, keyB)
    }
}
