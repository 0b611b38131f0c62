/*
 * Serves as a Compose effect's cleanup result: on dispose it unregisters the lifecycle observer,
 * then sends the view model a web socket disconnect intent.
 */
package com.raldenor.feature.devices

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class MyDevicesDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val viewModel: DevicesViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        viewModel.onIntent(DevicesIntent.DisconnectWebSocket)
    }
}
