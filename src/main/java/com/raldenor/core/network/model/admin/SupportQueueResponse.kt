/*
 * Queue conversations plus a total that the server sends separately from the list.
 */
package com.raldenor.core.network.model.admin

data class SupportQueueResponse(
    val conversations: List<SupportQueueItemDto>,
    val total: Int,
)
