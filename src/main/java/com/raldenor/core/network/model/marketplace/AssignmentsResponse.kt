/*
 * Pairs a list of assignments with a total count that is decoded separately from the list.
 */
package com.raldenor.core.network.model.marketplace

data class AssignmentsResponse(
    val assignments: List<AssignmentResponse>,
    val total: Int
)
