/*
 * Names which connection kind is shown, plus UNKNOWN and DISCONNECTED states.
 */
package com.raldenor.core.designsystem.component

enum class NetworkTypeDisplay {
    WIFI, MOBILE, ETHERNET, UNKNOWN, DISCONNECTED
}
