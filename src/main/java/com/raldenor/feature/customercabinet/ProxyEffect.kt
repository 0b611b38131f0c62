/*
 * Proxy screen outcomes: either a message text to show or a subscribe success signal.
 */
package com.raldenor.feature.customercabinet

sealed class ProxyEffect {
    data class ShowMessage(val message: String) : ProxyEffect()
    data object SubscribeSuccess : ProxyEffect()
}
