/*
 * Enumerates four states: running, stopped, starting and error.
 */
package com.raldenor.core.designsystem.component

enum class StatusType {
    Running,
    Stopped,
    Starting,
    Error,
}
