/*
 * Wraps a list of TopEarnerItem; nothing here enforces ordering by rank.
 */
package com.raldenor.domain.server.model

data class TopEarners(
    val items: List<TopEarnerItem>
)
