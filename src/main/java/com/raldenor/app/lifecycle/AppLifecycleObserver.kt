/*
 * Exposes whether the app is in the foreground as a StateFlow, set by the start and stop lifecycle
 * callbacks. It only updates once registered as an observer on a lifecycle; until then, and before
 * the first onStart, the value stays false.
 */
package com.raldenor.app.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * Tracks app foreground/background state.
 */
@Singleton
class AppLifecycleObserver @Inject constructor() : DefaultLifecycleObserver {

    private val _isInForeground = MutableStateFlow(false)

    /** Whether the app is currently in the foreground. */
    val isInForeground: StateFlow<Boolean> = _isInForeground.asStateFlow()

    override fun onStart(owner: LifecycleOwner) {
        Timber.d("App → FOREGROUND")
        _isInForeground.value = true
    }

    override fun onStop(owner: LifecycleOwner) {
        Timber.d("App → BACKGROUND")
        _isInForeground.value = false
    }
}
