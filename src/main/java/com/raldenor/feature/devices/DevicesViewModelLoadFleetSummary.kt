/*
 * Passes the fleet summary request straight to the view model's repository and returns its Result
 * unchanged.
 */
package com.raldenor.feature.devices

/** Делегат: getFleetSummary() → Result. */
private class DevicesViewModelLoadFleetSummary(
    private val viewModel: DevicesViewModel,
) {
    suspend operator fun invoke(): Result<com.raldenor.core.network.api.FleetSummaryResponse> =
        viewModel.repository.getFleetSummary()
}
