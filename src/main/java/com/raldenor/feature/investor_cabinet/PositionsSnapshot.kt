/*
 * Captures each position's status and share percent by id at one moment, so that later position
 * lists can be compared against it. Positions without an id are left out, and for duplicate ids
 * the last entry wins.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.InvestorPositionDto

/**
 * Snapshot of position statuses and shares, keyed by position id.
 */
class PositionsSnapshot private constructor(
    private val statusById: Map<String, String>,
    private val shareById: Map<String, Double>,
) {
    fun contains(id: String): Boolean = statusById.containsKey(id)
    fun shareOf(id: String): Double? = shareById[id]

    /**
     * True only if every id in the snapshot is still present with the same status. New ids in the
     * list are ignored, so an empty snapshot always returns true.
     */
    fun unchangedIn(positions: List<InvestorPositionDto>): Boolean {
        val statusNow = positions.mapNotNull { p -> p.id?.let { it to p.safeStatus } }.toMap()
        return statusById.all { (id, oldStatus) ->
            statusNow.containsKey(id) && statusNow[id] == oldStatus
        }
    }

    companion object {
        fun of(positions: List<InvestorPositionDto>): PositionsSnapshot =
            PositionsSnapshot(
                statusById = positions
                    .filter { it.id != null }
                    .associate { it.id!! to it.safeStatus },
                shareById = positions
                    .filter { it.id != null }
                    .associate { it.id!! to it.sharePercent },
            )
    }
}
