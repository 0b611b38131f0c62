/*
 * Represents run state as a closed set of four singleton states and a message-carrying Error, each
 * exposing a running flag and a lowercase label.
 */
package com.raldenor.data.task.proot

sealed class VmStatus {
    data object Stopped : VmStatus()
    data object Initializing : VmStatus()
    data object Starting : VmStatus()
    data object Running : VmStatus()
    data class Error(val message: String) : VmStatus()

    val isRunning: Boolean get() = this is Running

    /**
     * Error yields only "error" and drops its message.
     */
    val displayName: String
        get() = when (this) {
            is Stopped -> "stopped"
            is Initializing -> "initializing"
            is Starting -> "starting"
            is Running -> "running"
            is Error -> "error"
        }
}
