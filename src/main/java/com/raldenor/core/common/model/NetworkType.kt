/*
 * Two network-use policies, each with a label for display.
 */
package com.raldenor.core.common.model

enum class NetworkType(val displayName: String) {
    WIFI_ONLY("Wi-Fi Only"),
    WIFI_AND_MOBILE("Wi-Fi + Mobile Data"),
}
