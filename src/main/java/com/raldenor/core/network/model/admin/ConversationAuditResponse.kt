/*
 * Response wrapping the list of audit entries for a conversation.
 */
package com.raldenor.core.network.model.admin

data class ConversationAuditResponse(
    val entries: List<ConversationAuditEntryDto>
)
