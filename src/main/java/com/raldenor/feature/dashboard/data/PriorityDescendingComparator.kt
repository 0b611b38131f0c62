package com.raldenor.feature.dashboard.data

import com.raldenor.core.network.api.ContextActionDto

import java.util.Comparator

/**
 * Orders actions with HIGH priority before the rest.
 */
class PriorityDescendingComparator<T> : Comparator<ContextActionDto> {
    /**
     * Priority is matched ignoring case. If a is HIGH and b is not, compareValues(false, true) is
     * negative, so a sorts first. Non-HIGH priorities compare equal.
     */
    override fun compare(a: ContextActionDto, b: ContextActionDto): Int = compareValues(
        b.priority.uppercase() == "HIGH",
        a.priority.uppercase() == "HIGH",
    )
}
