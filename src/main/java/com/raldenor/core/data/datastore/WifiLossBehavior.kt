package com.raldenor.core.data.datastore

/**
 * What the node does when Wi-Fi drops; stored as the WIFI_ONLY / ALLOW_MOBILE_DATA pair.
 */
enum class WifiLossBehavior {
    PAUSE,
    ASK,
    CONTINUE,
}
