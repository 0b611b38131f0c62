/*
 * Carries a sender name, preview text and conversation id for DmBannerBus.
 */
package com.raldenor.core.common.messaging

data class DmBannerEvent(
    val senderName: String,
    val previewText: String,
    val conversationId: String,
)
