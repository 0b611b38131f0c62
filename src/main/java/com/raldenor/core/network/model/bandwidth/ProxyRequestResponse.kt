/*
 * Proxy request reply combining status, message, subscription details and the echoed request.
 */
package com.raldenor.core.network.model.bandwidth

data class ProxyRequestResponse(
    val status: String,
    val message: String,
    val subscription: ProxyRequestSubscriptionResponse,
    val request: ProxyRequestEchoResponse
)
