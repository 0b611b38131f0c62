/*
 * One page of push history entries with total, limit and offset paging fields.
 */
package com.raldenor.core.network.model.admin

data class PushHistoryResponse(
    val notifications: List<PushHistoryDto>,
    val total: Long,
    val limit: Int,
    val offset: Int,
)
