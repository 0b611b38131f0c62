/*
 * Removes a lifecycle observer from its owner's lifecycle when a Compose disposable effect is
 * disposed.
 */
package com.raldenor.feature.agentcabinet

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

public class AgentCabinetLifecycleObserverDisposable(
    public final val lifecycleOwner: LifecycleOwner,
    public final val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    public override fun dispose() {
        // Removes from the same owner given at construction, so that owner must be the one the
        // observer was added to.
        this.lifecycleOwner.lifecycle.removeObserver(this.observer)
    }
}
