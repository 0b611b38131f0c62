/*
 * One-off screen actions, whose only case opens an external URL.
 */
package com.raldenor.feature.advertisercabinet

sealed class AdvertiserCabinetEffect {
    data class OpenExternalUrl(val url: String) : AdvertiserCabinetEffect()
}
