/*
 * Wraps the single action string of a device command request.
 */
package com.raldenor.core.network.api

/**
 * Unlike the other types here, action has no default and must be given.
 */
data class DeviceCommandRequest(
    val action: String,
)
