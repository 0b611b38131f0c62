/*
 * Immutable snapshot of a local server's credentials, IP, port and run flags, plus derived values
 * for display.
 */
package com.raldenor.core.common.model

data class MyServerState(
    val nodeId: String? = null,
    val apiKey: String? = null,
    val localIpAddress: String? = null,
    val serverPort: Int = 8443,
    val isServerRunning: Boolean = false,
    val isGenerating: Boolean = false,
    val isStartingOrStopping: Boolean = false,
) {
    /**
     * Checks only for null, so blank strings still count as credentials.
     */
    val hasCredentials: Boolean get() = nodeId != null && apiKey != null

    val fullServerAddress: String?
        get() = localIpAddress?.let { "https://$it:$serverPort" }

    /**
     * Keys over 16 characters show the first 8 and last 4 characters joined by "..."; shorter keys
     * come back whole.
     */
    val maskedApiKey: String?
        get() = apiKey?.let { key ->
            if (key.length > 16) "${key.take(8)}...${key.takeLast(4)}" else key
        }
}
