/*
 * The two tabs for Dm requests, incoming and outgoing.
 */
package com.raldenor.feature.inbox

enum class DmRequestTab {
    INCOMING,
    OUTGOING
}
