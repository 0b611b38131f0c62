/*
 * Tracks a chat draft: message text, attachment URLs typed or pending, sending and upload flags,
 * the message replied to, and an optional send cooldown.
 */
package com.raldenor.feature.inbox

data class DraftInputState(
  val message: String = "",
  val attachmentUrl: String = "",
  val showUrlAttachInput: Boolean = false,
  val pendingAttachmentUrls: List<String> = emptyList(),
  val isSending: Boolean = false,
  val isUploadingImage: Boolean = false,
  val replyToMessage: ChatMessageUi? = null,
  val sendCooldownUntilMillis: Long? = null
)
