/*
 * Sleeps before the device event stream reconnects, then allows the retry.
 */
package com.raldenor.feature.devices

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.delay

/** Экспоненциальная задержка перед повторным подключением; повтор разрешён всегда. */
private object DevicesViewModelConnectWebSocketBackoff {
    suspend operator fun invoke(
        collector: FlowCollector<DeviceWsEvent>,
        e: Throwable,
        attempt: Long,
    ): Boolean {
        // Attempt 0 waits 1 s and attempt 3 waits 8 s; from attempt 4 on the shift stays at 4, so
        // the wait stays at 16 s.
        delay(minOf(1000L shl minOf(attempt.toInt(), 4), 30_000L))
        return true
    }
}
