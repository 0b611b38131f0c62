/*
 * Sets up every HTTP endpoint of the embedded server in one routing block. The task handler and
 * the JS and VM servers are handed to their own route groups, which serve requests through them.
 */
package com.raldenor.data.server.ktor.plugins

import com.raldenor.data.server.ktor.handler.TaskHandler
import com.raldenor.data.server.ktor.routes.healthRoutes
import com.raldenor.data.server.ktor.routes.jsServerRoutes
import com.raldenor.data.server.ktor.routes.statusRoutes
import com.raldenor.data.server.ktor.routes.taskRoutes
import com.raldenor.data.server.ktor.routes.vmServerRoutes
import com.raldenor.data.task.executor.JsHttpServer
import com.raldenor.data.task.proot.VmHttpServer

import io.ktor.server.application.Application
import io.ktor.server.routing.routing

/**
 * Routing configuration for the embedded Ktor server.
 *
 * Registers the health, status, task, JS server and VM server routes.
 */
fun Application.configureRouting(
    taskHandler: TaskHandler,
    jsHttpServer: JsHttpServer,
    vmHttpServer: VmHttpServer,
    nodeApiKey: String?,
) {
    routing {
        healthRoutes()
        statusRoutes()
        // The same nullable node API key goes to the task, JS server and VM server groups, while
        // the health and status routes get no key.
        taskRoutes(taskHandler, nodeApiKey)
        jsServerRoutes(jsHttpServer, nodeApiKey)
        vmServerRoutes(vmHttpServer, nodeApiKey)
    }
}
