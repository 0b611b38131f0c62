/*
 * Response for starting an admin DM; the conversation may be null and must be checked.
 */
package com.raldenor.core.network.model.admin

data class AdminStartDMResponse(
    val conversation: AdminDMConversationEnvelope?,
)
