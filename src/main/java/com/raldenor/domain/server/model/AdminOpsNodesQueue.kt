/*
 * Immutable node counts split into online, offline, busy and maintenance.
 */
package com.raldenor.domain.server.model

data class AdminOpsNodesQueue(
    val online: Int,
    val offline: Int,
    val busy: Int,
    val maintenance: Int
)
