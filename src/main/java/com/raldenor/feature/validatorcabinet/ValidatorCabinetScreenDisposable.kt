/*
 * Removes the observer from the owner's lifecycle when the Compose disposable effect is disposed,
 * so it stops receiving lifecycle events.
 */
package com.raldenor.feature.validatorcabinet

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ValidatorCabinetScreenDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
