/*
 * Names an action for a server, node and customer, with optional server and deploy settings.
 */
package com.raldenor.data.server.command

data class ServerCommand(
    val commandId: String,
    val serverId: String,
    val nodeId: String,
    val action: String,
    val customerId: String,
    val config: ServerConfig? = null,
    val deployConfig: DeployConfig? = null,
)
