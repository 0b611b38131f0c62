/*
 * Holds one direct-message request for display, with its conversation, intro text or image, status
 * and both users' profiles.
 */
package com.raldenor.feature.inbox

/**
 * Display names and levels default to null, so callers may leave them out.
 */
data class DmRequestUi(
  val id: String,
  val conversationId: String,
  val fromUserId: String,
  val toUserId: String,
  val introText: String?,
  val introImageUrl: String?,
  val status: String,
  val createdAt: String,
  val fromUsername: String?,
  val fromAvatarUrl: String?,
  val fromDisplayName: String? = null,
  val fromLevel: Int? = null,
  val toUsername: String?,
  val toAvatarUrl: String?,
  val toDisplayName: String? = null,
  val toLevel: Int? = null
)
