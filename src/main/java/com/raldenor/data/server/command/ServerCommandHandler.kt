package com.raldenor.data.server.command

import com.raldenor.core.common.util.Logger
import com.raldenor.data.task.executor.JsHttpServer
import com.raldenor.data.task.proot.VmDeployConfig
import com.raldenor.data.task.proot.VmHttpServer
import com.raldenor.data.task.proot.VmSecurityValidator
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ServerCommandHandler @Inject constructor(
    private val jsHttpServer: JsHttpServer,
    private val vmHttpServer: VmHttpServer
) {
    companion object {
        private const val TAG = "ServerCommandHandler"
    }

    /**
     * Every failure, including an unknown action, comes back as a result with success = false.
     * Only cancellation escapes as an exception.
     */
    suspend fun handleCommand(command: ServerCommand): ServerCommandResult {
        Logger.i("Processing server command: ${command.action} for server ${command.serverId}", TAG)
        return try {
            when (command.action) {
                "START" -> handleStart(command)
                "STOP" -> handleStop(command)
                "FORCE_STOP" -> handleForceStop(command)
                "QUARANTINE" -> handleQuarantine(command)
                "RESTART" -> handleRestart(command)
                "DEPLOY" -> handleDeploy(command)
                else -> ServerCommandResult(
                    commandId = command.commandId, serverId = command.serverId,
                    nodeId = command.nodeId, action = command.action, success = false,
                    errorMessage = "Unknown action: ${command.action}"
                )
            }
        } catch (e: CancellationException) {
            // Cancellation must propagate to the calling coroutine. Without this rethrow, the
            // generic catch below would turn a cancelled command into an ordinary failed result.
            throw e
        } catch (e: Exception) {
            Logger.e("Server command failed: ${command.action}", e, TAG)
            ServerCommandResult(
                commandId = command.commandId, serverId = command.serverId,
                nodeId = command.nodeId, action = command.action, success = false,
                errorMessage = "Command execution error: ${e.message}"
            )
        }
    }

    private suspend fun handleDeploy(command: ServerCommand): ServerCommandResult {
        val deployConfig = command.deployConfig
            ?: return ServerCommandResult(
                commandId = command.commandId, serverId = command.serverId,
                nodeId = command.nodeId, action = command.action, success = false,
                errorMessage = "No code provided for DEPLOY action"
            )
        // A missing config and a missing code field both produce the same error message.
        val code = deployConfig.code
            ?: return ServerCommandResult(
                commandId = command.commandId, serverId = command.serverId,
                nodeId = command.nodeId, action = command.action, success = false,
                errorMessage = "No code provided for DEPLOY action"
            )
        // Only the exact value "vm" takes the VM path. A null mode or any other value goes to the
        // functions deploy.
        val mode = deployConfig.mode ?: "functions"

        // Route to VM deploy if mode is "vm"
        if (mode == "vm") {
            return handleVmDeploy(command, code)
        }

        return handleFunctionsDeploy(command, code)
    }

    private suspend fun handleFunctionsDeploy(command: ServerCommand, code: String): ServerCommandResult {
        Logger.i("Deploying JS code (${code.length} chars) for server ${command.serverId}", TAG)
        val deployResult = jsHttpServer.deploy(code)
        // A missing or non-Boolean "success" counts as failure.
        val success = deployResult["success"] as? Boolean ?: false
        return if (success) {
            // A successful deploy with no string deployment_id is reported with an empty ID.
            val deploymentId = deployResult["deployment_id"] as? String ?: ""
            Logger.i("JS code deployed successfully: $deploymentId", TAG)
            ServerCommandResult(
                commandId = command.commandId, serverId = command.serverId,
                nodeId = command.nodeId, action = command.action, success = true,
                newState = "running", deploymentId = deploymentId
            )
        } else {
            val error = deployResult["error"] as? String ?: "Unknown deploy error"
            Logger.e("JS deploy failed: $error", tag = TAG)
            ServerCommandResult(
                commandId = command.commandId, serverId = command.serverId,
                nodeId = command.nodeId, action = command.action, success = false,
                errorMessage = error, newState = "error"
            )
        }
    }

    private suspend fun handleVmDeploy(command: ServerCommand, code: String): ServerCommandResult {
        // From handleDeploy this is already known to be non-null. It is re-read here to get
        // language, packages, entrypoint and port.
        val config = command.deployConfig
            ?: return ServerCommandResult(
                commandId = command.commandId, serverId = command.serverId,
                nodeId = command.nodeId, action = command.action, success = false,
                errorMessage = "Deploy config is null for VM deploy"
            )
        val language = config.language ?: "nodejs"
        val packages = config.packages ?: emptyList()

        Logger.i("Deploying VM app (${language}, ${code.length} chars) for server ${command.serverId}", TAG)

        // Security validation
        if (packages.isNotEmpty()) {
            val pkgValidation = VmSecurityValidator.validatePackages(packages)
            if (!pkgValidation.valid) {
                Logger.w("VM deploy rejected: ${pkgValidation.reason}", TAG)
                return ServerCommandResult(
                    commandId = command.commandId, serverId = command.serverId,
                    nodeId = command.nodeId, action = command.action, success = false,
                    errorMessage = "Security: ${pkgValidation.reason}", newState = "error"
                )
            }
        }

        val codeValidation = VmSecurityValidator.validateCode(code, language)
        if (!codeValidation.valid) {
            Logger.w("VM code rejected: ${codeValidation.reason}", TAG)
            return ServerCommandResult(
                commandId = command.commandId, serverId = command.serverId,
                nodeId = command.nodeId, action = command.action, success = false,
                errorMessage = "Security: ${codeValidation.reason}", newState = "error"
            )
        }

        // An explicit entrypoint wins. Otherwise it is chosen by language, and any language not
        // listed here gets "index.js", as the default "nodejs" does.
        val entrypoint = config.entrypoint ?: when (language) {
            "python" -> "app.py"
            "shell" -> "start.sh"
            else -> "index.js"
        }
        // Used when the config gives no port.
        val vmPort = config.vmPort ?: 8081

        val vmConfig = VmDeployConfig(
            code = code,
            language = language,
            packages = packages,
            entrypoint = entrypoint,
            port = vmPort
        )

        val deployResult = vmHttpServer.deploy(vmConfig)
        // A missing or non-Boolean "success" counts as failure, as in the functions deploy.
        val success = deployResult["success"] as? Boolean ?: false
        return if (success) {
            val deploymentId = deployResult["deployment_id"] as? String ?: ""
            Logger.i("VM deployed successfully: $deploymentId (port ${vmConfig.port})", TAG)
            ServerCommandResult(
                commandId = command.commandId, serverId = command.serverId,
                nodeId = command.nodeId, action = command.action, success = true,
                newState = "running", deploymentId = deploymentId
            )
        } else {
            val error = deployResult["error"] as? String ?: "Unknown VM deploy error"
            Logger.e("VM deploy failed: $error", tag = TAG)
            ServerCommandResult(
                commandId = command.commandId, serverId = command.serverId,
                nodeId = command.nodeId, action = command.action, success = false,
                errorMessage = error, newState = "error"
            )
        }
    }

    private fun handleStart(command: ServerCommand): ServerCommandResult {
        // START launches nothing. It reports "running" if there is at least one JS deployment or
        // the VM is up. A missing or non-Int count is treated as 0.
        val jsTotal = jsHttpServer.getStatus()["total_deployments"] as? Int ?: 0
        val vmRunning = vmHttpServer.isRunning
        return ServerCommandResult(
            commandId = command.commandId, serverId = command.serverId,
            nodeId = command.nodeId, action = command.action, success = true,
            newState = if (jsTotal > 0 || vmRunning) "running" else "stopped"
        )
    }

    private fun handleStop(command: ServerCommand): ServerCommandResult {
        // Both workloads are stopped unconditionally. Any exception here is turned into a failed
        // result by handleCommand.
        jsHttpServer.stopAll()
        vmHttpServer.stop()
        return ServerCommandResult(
            commandId = command.commandId, serverId = command.serverId,
            nodeId = command.nodeId, action = command.action, success = true,
            newState = "stopped"
        )
    }

    private suspend fun handleForceStop(command: ServerCommand): ServerCommandResult {
        Logger.i("Force-stopping VM workload for server ${command.serverId}", TAG)
        // The graceful flag is only logged. The command reports success and "stopped" either way.
        val graceful = vmHttpServer.forceStop()
        Logger.i("Force-stop complete for ${command.serverId}: graceful=$graceful", TAG)
        return ServerCommandResult(
            commandId = command.commandId, serverId = command.serverId,
            nodeId = command.nodeId, action = command.action, success = true,
            newState = "stopped"
        )
    }

    private fun handleQuarantine(command: ServerCommand): ServerCommandResult {
        Logger.i("Quarantining VM workload for server ${command.serverId}", TAG)
        // Quarantine also stops all JS deployments, and the state reported is "quarantined" rather
        // than "stopped".
        vmHttpServer.quarantine()
        jsHttpServer.stopAll()
        return ServerCommandResult(
            commandId = command.commandId, serverId = command.serverId,
            nodeId = command.nodeId, action = command.action, success = true,
            newState = "quarantined"
        )
    }

    private suspend fun handleRestart(command: ServerCommand): ServerCommandResult {
        jsHttpServer.stopAll()
        vmHttpServer.stop()
        // The stop above always runs. A redeploy happens only when code is present, and the return
        // inside let leaves handleRestart with the deploy result. Without code, RESTART just stops
        // everything.
        command.deployConfig?.code?.let {
            return handleDeploy(command)
        }
        return ServerCommandResult(
            commandId = command.commandId, serverId = command.serverId,
            nodeId = command.nodeId, action = command.action, success = true,
            newState = "stopped"
        )
    }
}
