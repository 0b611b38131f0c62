/*
 * One page of in-app message DTOs, with a total count and a limit/offset paging window.
 */
package com.raldenor.core.network.model.admin

data class MessagesListResponse(
    val messages: List<InAppMessageDto>,
    val total: Long,
    val limit: Int,
    val offset: Int,
)
