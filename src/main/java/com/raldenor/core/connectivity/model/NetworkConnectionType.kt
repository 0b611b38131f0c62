/*
 * Classifies a connection by its medium and gives each kind a mobile flag, a Wi-Fi flag and a
 * readable label.
 */
package com.raldenor.core.connectivity.model

/**
 * Types of network connections.
 */
enum class NetworkConnectionType {
    WIFI,
    LTE,         // 4G
    MOBILE_5G,
    MOBILE_3G,
    MOBILE_2G,
    ETHERNET,
    UNKNOWN;

    /**
     * True only for the four cellular kinds; WIFI, ETHERNET and UNKNOWN give false.
     */
    val isMobile: Boolean
        get() = this in listOf(LTE, MOBILE_5G, MOBILE_3G, MOBILE_2G)

    val isWifi: Boolean
        get() = this == WIFI

    /**
     * The when names every constant, so a new constant won't compile until it gets a label.
     */
    val displayName: String
        get() = when (this) {
            WIFI -> "Wi-Fi"
            LTE -> "4G LTE"
            MOBILE_5G -> "5G"
            MOBILE_3G -> "3G"
            MOBILE_2G -> "2G"
            ETHERNET -> "Ethernet"
            UNKNOWN -> "Unknown"
        }
}
