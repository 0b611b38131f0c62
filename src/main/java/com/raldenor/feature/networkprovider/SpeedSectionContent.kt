/*
 * Places the speed and ping card inside a titled expandable section. It passes the current and
 * previous download and upload speeds together, and turns the card's run action into a
 * RunSpeedTest intent for the view model.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Speed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.raldenor.core.common.R

/** Expandable speed section wrapping the speed and ping card. */
internal class SpeedSectionContent(
    private val viewModel: NetworkProviderViewModel,
    private val state: State<NetworkProviderState>,
) {
    @Composable
    operator fun invoke() {
        // stringResource resolves the title during composition from the common module's resources,
        // so the title follows the current configuration.
        PNExpandableSection(
            title = stringResource(R.string.provider_speed_title),
            icon = Icons.Default.Speed,
        ) {
            // The card is the section's content lambda. isSpeedTestRunning only comes from state,
            // so this class itself does not stop repeated RunSpeedTest intents.
            SpeedAndPingCard(
                downloadMbps = state.value.downloadSpeedMbps,
                uploadMbps = state.value.uploadSpeedMbps,
                pingMs = state.value.pingMs,
                packetLossPercent = state.value.packetLossPercent,
                networkQuality = state.value.networkQuality,
                lastSpeedTestTime = state.value.lastSpeedTestTime,
                isSpeedTestRunning = state.value.isSpeedTestRunning,
                prevDownloadMbps = state.value.prevDownloadSpeedMbps,
                prevUploadMbps = state.value.prevUploadSpeedMbps,
                onRunSpeedTest = { viewModel.onIntent(NetworkProviderIntent.RunSpeedTest) },
            )
        }
    }
}
