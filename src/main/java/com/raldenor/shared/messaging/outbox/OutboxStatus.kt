/*
 * Enumerates the four values that an OutboxEntry's status field can take.
 */
package com.raldenor.shared.messaging.outbox

enum class OutboxStatus {
    PENDING,
    SENDING,
    SENT,
    FAILED,
}
