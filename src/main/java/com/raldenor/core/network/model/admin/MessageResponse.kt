package com.raldenor.core.network.model.admin

// ── Response wrappers ─────────────────────────────────────────────────────────

data class MessageResponse(val message: InAppMessageDto)
