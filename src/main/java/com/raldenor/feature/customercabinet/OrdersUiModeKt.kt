@file:JvmName("OrdersUiModeKt")

package com.raldenor.feature.customercabinet

/**
 * Length-prefixed components keep arbitrary actor and market identifiers unambiguous without
 * relying on a delimiter that may appear in either input. Over-long inputs are rejected entirely
 * instead of being truncated into possibly colliding keys.
 */
fun ordersUiModePreferenceKey(actorId: String?, marketId: String?): String? {
    // A missing actor or market yields no key.
    if (actorId.isNullOrBlank() || marketId.isNullOrBlank()) return null
    // The limit counts UTF-16 chars.
    if (actorId.length > 128 || marketId.length > 128) return null
    // Example: actor "a:b" and market "m" give "orders-ui-mode-v1:3:a:b:1:m".
    return "orders-ui-mode-v1:${actorId.length}:$actorId:${marketId.length}:$marketId"
}
