/*
 * Holds a server command's outcome; error text, new state and deployment id default to null when
 * not given.
 */
package com.raldenor.data.server.command

data class ServerCommandResult(
    val commandId: String,
    val serverId: String,
    val nodeId: String,
    val action: String,
    val success: Boolean,
    val errorMessage: String? = null,
    val newState: String? = null,
    val deploymentId: String? = null
)
