package com.raldenor.data.server.ktor.routes

import com.raldenor.data.server.ktor.handler.TaskHandler
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.request.header
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import org.json.JSONObject

private const val API_KEY_HEADER = "X-API-Key"
private const val AUTH_HEADER = "Authorization"
private const val BEARER = "Bearer "

/**
 * Task administration routes.
 *
 * All task routes are protected by API key.
 * The key can be provided via X-API-Key header or Authorization: Bearer <key>.
 */
fun Route.taskRoutes(taskHandler: TaskHandler, nodeApiKey: String?) {
    route("/task") {
        
        /**
         * POST /task/execute
         * Passes the request body as text to the task handler and returns its result as JSON.
         * Any failure is answered with 500 and an error JSON.
         */
        post("/execute") {
            val apiKey = call.request.header(API_KEY_HEADER)
            val authHeader = call.request.header(AUTH_HEADER)
            
            // The key is checked before the body is read, so a rejected request never reaches
            // receiveText or the task handler.
            if (!validateApiKey(apiKey, authHeader, nodeApiKey)) {
                call.respond(HttpStatusCode.Unauthorized, mapOf("error" to "Invalid or missing API key"))
                return@post
            }
            
            // Reading the body, running the task and building the JSON all sit inside this try, so
            // a failure in any of them becomes a 500 rather than escaping the route.
            try {
                val body = call.receiveText()
                
                val result = taskHandler.handleTask(body)
                call.respondText(
                    text = JSONObject(result).toString(),
                    contentType = ContentType.Application.Json,
                    status = HttpStatusCode.OK
                )
            } catch (e: Exception) {
                // The exception's message is sent to the client, with a fixed text used when it
                // has none.
                call.respondText(
                    text = JSONObject(mapOf("status" to "error", "error" to (e.message ?: "Internal server error"))).toString(),
                    contentType = ContentType.Application.Json,
                    status = HttpStatusCode.InternalServerError
                )
            }
        }
        
        /**
         * GET /task/active
         * Returns the active task as a map, or 204 No Content if there is none.
         */
        get("/active") {
            val apiKey = call.request.header(API_KEY_HEADER)
            val authHeader = call.request.header(AUTH_HEADER)
            
            if (!validateApiKey(apiKey, authHeader, nodeApiKey)) {
                call.respond(HttpStatusCode.Unauthorized, mapOf("error" to "Invalid or missing API key"))
                return@get
            }
            
            val activeTask = taskHandler.getActiveTask()
            if (activeTask != null) {
                call.respond(HttpStatusCode.OK, activeTask)
            } else {
                call.respond(HttpStatusCode.NoContent)
            }
        }
    }
}

/**
 * Validate API key from either X-API-Key header or Authorization Bearer token.
 */
private fun validateApiKey(apiKeyHeader: String?, authHeader: String?, nodeApiKey: String?): Boolean {
    if (nodeApiKey == null) {
        // If no API key is configured, deny all requests
        return false
    }
    
    // Check X-API-Key header
    if (apiKeyHeader == nodeApiKey) {
        return true
    }
    
    // Check Authorization Bearer header
    if (authHeader?.startsWith(BEARER, ignoreCase = true) == true) {
        // Surrounding whitespace is dropped, so "Bearer  key " matches "key".
        val token = authHeader.substring(BEARER.length).trim()
        if (token == nodeApiKey) {
            return true
        }
    }
    
    return false
}
