package com.raldenor.feature.devices

/** Делегат: createPairingCode → Result. Сохраняет ошибки Result. */
private class DevicesViewModelCreatePairingCode(
    private val viewModel: DevicesViewModel,
) {
    /**
     * The repository Result is returned unchanged, failures included.
     */
    suspend operator fun invoke(): Result<Triple<String, String, String>> =
        viewModel.repository.createPairingCode()
}
