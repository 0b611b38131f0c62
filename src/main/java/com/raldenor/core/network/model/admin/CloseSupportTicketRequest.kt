/*
 * Request body for closing a support ticket; callers may omit the reason.
 */
package com.raldenor.core.network.model.admin

data class CloseSupportTicketRequest(
    val reason: String = ""
)
