/*
 * Lists four connection phases: connecting, connected, reconnecting and disconnected.
 */
package com.raldenor.feature.inbox

enum class RealtimeState { CONNECTING, CONNECTED, RECONNECTING, DISCONNECTED }
