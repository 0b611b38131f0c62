/*
 * The three connection states that ConnectionStatusProvider reports.
 */
package com.raldenor.core.network

enum class ConnectionState {
    CONNECTED, RECONNECTING, DISCONNECTED
}
