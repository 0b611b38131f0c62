package com.raldenor.feature.inbox

/** Delivery state of an outgoing message; it only moves forward SENDING → SENT → DELIVERED → READ. */
enum class DeliveryState {
    SENDING,
    SENT,
    DELIVERED,
    READ,
    FAILED,
}
