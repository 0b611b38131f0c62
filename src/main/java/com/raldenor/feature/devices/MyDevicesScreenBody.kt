/*
 * Renders the devices screen content from observed DevicesState as one of three views: a centered
 * spinner while loading, an empty placeholder, or a scrolling list. The list stacks optional fleet
 * summary and alert rows, a header, then one card per device, and every branch applies the
 * scaffold padding.
 */
package com.raldenor.feature.devices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignSpacing

@Composable
internal fun BoxScope.MyDevicesScreenBody(
    padding: PaddingValues,
    state: State<DevicesState>,
    onNavigateToPairing: () -> Unit,
    viewModel: DevicesViewModel,
    onNavigateToDeviceDetail: (String) -> Unit,
    colors: PNRedesignColorScheme,
) {
    // Branch order matters: loading wins even when devices already exist, so any reload hides the
    // list until isLoading clears.
    when {
        state.value.isLoading -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = colors.primaryCyan)
            }
        }

        // Reached only once loading is false, so an empty list here shows the placeholder with the
        // pairing navigation callback.
        state.value.devices.isEmpty() -> {
            EmptyDevicesPlaceholder(
                Modifier
                    .fillMaxSize()
                    .padding(padding),
                onNavigateToPairing,
            )
        }

        else -> {
            // Device cards are keyed by id so Compose keeps each card's state when the list
            // reorders; duplicate ids make LazyColumn throw.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentPadding = PaddingValues(
                    horizontal = PNRedesignSpacing.blockPaddingSides,
                    vertical = PNRedesignSpacing.gapSmall,
                ),
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            ) {
                // Fleet summary KPIs
                if (state.value.fleetTotal > 0) {
                    // With fleetTotal at 0 this row is skipped, so the list starts with alerts or
                    // the header.
                    item {
                        FleetSummary(state = state)
                    }
                }

                // Fleet alerts
                if (state.value.fleetAlerts.isNotEmpty()) {
                    item {
                        FleetAlerts(state = state)
                    }
                }

                // Section header
                item {
                    DevicesHeader(state = state)
                }

                // Device cards
                items(state.value.devices, key = { it.id }) { device ->
                    DeviceItemContent(state = state, viewModel = viewModel, onNavigateToDeviceDetail = onNavigateToDeviceDetail, device = device)
                }
            }
        }
    }
}
