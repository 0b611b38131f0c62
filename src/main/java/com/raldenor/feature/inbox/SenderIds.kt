/*
 * Holds the sender id ME as a compile-time constant string, inlined where used.
 */
package com.raldenor.feature.inbox

object SenderIds {
    const val ME = "me"
}
