/*
 * Collects AdvertiserCabinetEffect values and opens the URL of each OpenExternalUrl effect through
 * Compose's UriHandler, swallowing failures.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.ui.platform.UriHandler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

internal class AdvertiserCabinetOpenUrlCollector(
    private val uriHandler: UriHandler,
) : FlowCollector<AdvertiserCabinetEffect> {
    override suspend fun emit(value: AdvertiserCabinetEffect) {
        // Any other effect type matches no branch and is dropped.
        when (value) {
            is AdvertiserCabinetEffect.OpenExternalUrl -> {
                try {
                    uriHandler.openUri(value.url)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    // Ignore URLs that cannot be opened.
                }
            }
        }
    }
}
