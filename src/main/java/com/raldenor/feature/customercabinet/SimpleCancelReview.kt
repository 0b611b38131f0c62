/*
 * Snapshot of a cancel review: order, revision, actor, status and row version.
 */
package com.raldenor.feature.customercabinet

data class SimpleCancelReview(
  val orderId: String,
  val revision: Long,
  val actorId: String,
  val status: String,
  val rowVersion: Long,
)
