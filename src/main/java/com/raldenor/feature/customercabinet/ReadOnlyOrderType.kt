/*
 * Lists four order kinds, each flagging whether it carries a price and a trigger.
 */
package com.raldenor.feature.customercabinet

/**
 * The two flags are independent, and the four constants cover each combination exactly once.
 */
enum class ReadOnlyOrderType(val hasPrice: Boolean, val hasTrigger: Boolean) {
    MARKET(hasPrice = false, hasTrigger = false),
    LIMIT(hasPrice = true, hasTrigger = false),
    STOP_MARKET(hasPrice = false, hasTrigger = true),
    STOP_LIMIT(hasPrice = true, hasTrigger = true),
}
