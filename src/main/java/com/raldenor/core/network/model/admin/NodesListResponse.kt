/*
 * One page of admin node DTOs, with a total count and a limit/offset paging window.
 */
package com.raldenor.core.network.model.admin

data class NodesListResponse(
    val nodes: List<AdminNodeDto>,
    val total: Long,
    val limit: Int,
    val offset: Int,
)
