/*
 * Removes a window-focus listener from the view's tree observer when a Compose disposable effect
 * ends.
 */
package com.raldenor.feature.auth.login

import android.view.View
import android.view.ViewTreeObserver

import androidx.compose.runtime.DisposableEffectResult

class WindowFocusDisposable(
    private val view: View,
    private val listener: ViewTreeObserver.OnWindowFocusChangeListener,
) : DisposableEffectResult {
    override fun dispose() {
        view.viewTreeObserver.removeOnWindowFocusChangeListener(listener)
    }
}
