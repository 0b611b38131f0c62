/*
 * Message delivery states, declared from SENDING through READ, with FAILED last.
 */
package com.raldenor.feature.support

enum class MessageStatus {
    SENDING,
    SENT,
    DELIVERED,
    READ,
    FAILED,
}
