package com.raldenor.feature.customercabinet

/**
 * Seven of these states are grouped in SimpleLiveBlocking in SimpleLiveModels.
 */
internal enum class SimpleLiveAttempt {
  NONE, PREVIEWING, READY, EXPIRED, SENDING, UNKNOWN, RESTORED, UNREADABLE, ACCEPTED, NOT_CREATED, CONFLICT, LOGIN, OTHER_ACTOR
}
