/*
 * Detaches a lifecycle observer from its owner when the DisposableEffect that returns this handle
 * is disposed.
 */
package com.raldenor.feature.profile

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** DisposableEffect용 lifecycle observer 해제 핸들. */
class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Removes just this observer instance from the owner's lifecycle.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
