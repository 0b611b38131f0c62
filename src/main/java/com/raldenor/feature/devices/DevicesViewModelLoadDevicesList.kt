package com.raldenor.feature.devices

import com.raldenor.feature.devices.model.UserDevice

/** Делегат: getDevices() → Result. Сохраняет Result wrapper, ошибки не теряются. */
private class DevicesViewModelLoadDevicesList(
    private val viewModel: DevicesViewModel,
) {
    /**
     * The repository Result is returned unchanged, failures included.
     */
    suspend operator fun invoke(): Result<List<UserDevice>> =
        viewModel.repository.getDevices()
}
