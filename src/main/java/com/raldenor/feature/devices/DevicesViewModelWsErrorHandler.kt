package com.raldenor.feature.devices

import kotlinx.coroutines.flow.FlowCollector

/** Обработчик ошибок WS-потока: ошибка поглощается, ничего не эмитится. */
private object DevicesViewModelWsErrorHandler {
    /**
     * Neither rethrows nor emits, so a stream failure produces no event for collectors.
     */
    suspend operator fun invoke(
        collector: FlowCollector<DeviceWsEvent>,
        e: Throwable,
    ): Unit = Unit
}
