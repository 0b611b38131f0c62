/*
 * Sealed set of work network states, so a `when` over them can be exhaustive; only
 * AwaitingMobileConsent carries a value, mbLeft.
 */
package com.raldenor.feature.dashboard.wifi

sealed class WorkNetworkState {
    data object Active : WorkNetworkState()

    data object PausedNoWifi : WorkNetworkState()

    data object MobileActive : WorkNetworkState()

    data object PausedMobileLimit : WorkNetworkState()

    data class AwaitingMobileConsent(val mbLeft: Int) : WorkNetworkState()

    data object PausedByUser : WorkNetworkState()

    data object PausedBySchedule : WorkNetworkState()
}
