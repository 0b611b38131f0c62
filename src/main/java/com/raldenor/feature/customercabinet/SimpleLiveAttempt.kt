/*
 * Thirteen attempt states, seven of which are grouped in simpleLiveBlocking.
 */
package com.raldenor.feature.customercabinet

enum class SimpleLiveAttempt {
  NONE, PREVIEWING, READY, EXPIRED, SENDING, UNKNOWN, RESTORED, UNREADABLE, ACCEPTED, NOT_CREATED, CONFLICT, LOGIN, OTHER_ACTOR
}
