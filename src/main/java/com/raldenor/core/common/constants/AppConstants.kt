/*
 * Holds app-wide constants: heartbeat intervals, resource percent limits, a default port and
 * network timeouts, all times in milliseconds.
 */
package com.raldenor.core.common.constants

object AppConstants {

    const val APP_NAME = "RaldeNor"

    // Heartbeat intervals (ms)
    const val HEARTBEAT_INTERVAL_MOBILE_MS = 10_000L
    const val HEARTBEAT_INTERVAL_WIFI_MS = 5_000L

    // Resource defaults
    const val DEFAULT_RESOURCE_PERCENT = 50
    /**
     * The default of 50 falls inside this 20 to 70 range.
     */
    const val MIN_RESOURCE_PERCENT = 20
    const val MAX_RESOURCE_PERCENT = 70

    const val DEFAULT_SERVER_PORT = 8080

    // Timeouts (ms)
    const val CONNECTION_TIMEOUT_MS = 10_000L
    const val READ_TIMEOUT_MS = 30_000L
    const val WRITE_TIMEOUT_MS = 30_000L
}
