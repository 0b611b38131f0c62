package com.raldenor.core.network.relay

/**
 * Version of the WebSocket relay protocol.
 */
const val RELAY_PROTOCOL_VERSION = 1
