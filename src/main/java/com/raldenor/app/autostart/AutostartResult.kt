package com.raldenor.app.autostart

/**
 * Outcome of one [AutostartGuard.checkAndStart] call.
 */
sealed class AutostartResult {
    /** The node service was asked to start. */
    data object Started : AutostartResult()

    /** Nothing was started; [reason] says why. */
    data class Skipped(val reason: Reason) : AutostartResult()

    /** A resume check came within the debounce window of the previous one. */
    data object Debounced : AutostartResult()

    enum class Reason { NOT_LOGGED_IN, TOGGLE_DISABLED, ALREADY_RUNNING }
}
