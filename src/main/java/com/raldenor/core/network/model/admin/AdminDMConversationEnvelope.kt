package com.raldenor.core.network.model.admin

data class AdminDMConversationEnvelope(
    val id: String?,
)
