/*
 * Packs three network preference values into one NetworkPrefs in argument order, without checking
 * or changing them.
 */
package com.raldenor.feature.devices

/** Комбайнер сетевых настроек: wifiOnly/allowMobile/trustedSsids. */
private object DevicesViewModelNetworkPrefsCombine {
    /**
     * wifiOnly and allowMobile are both Boolean, so swapping them still compiles but mixes up the
     * flags.
     */
    suspend operator fun invoke(
        wifiOnly: Boolean,
        allowMobile: Boolean,
        trustedSsids: Set<String>,
    ): com.raldenor.feature.devices.DevicesViewModel.NetworkPrefs =
        com.raldenor.feature.devices.DevicesViewModel.NetworkPrefs(
            wifiOnly,
            allowMobile,
            trustedSsids,
        )
}
