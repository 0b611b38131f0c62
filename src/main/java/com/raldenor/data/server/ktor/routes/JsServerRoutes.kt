/*
 * Registers Ktor routes under /js that deploy JavaScript source to a JsHttpServer, stop
 * deployments, report logs and status, and relay HTTP requests to the deployed code. Each
 * management route first checks the caller's X-API-Key or Bearer token with validateJsApiKey, then
 * calls one JsHttpServer method and turns the returned map into a JSON reply with org.json. The
 * proxy route strips its prefix, passes the method, body and headers to handleProxyRequest, and
 * rebuilds a Ktor response from the status, body and headers in the returned map.
 */
package com.raldenor.data.server.ktor.routes

import com.raldenor.data.task.executor.JsHttpServer
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.request.header
import io.ktor.server.request.httpMethod
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import org.json.JSONObject

private const val API_KEY_HEADER = "X-API-Key"
private const val AUTH_HEADER = "Authorization"
/**
 * The trailing space is part of the prefix, so substring(BEARER.length) removes exactly seven
 * characters before the token.
 */
private const val BEARER = "Bearer "

fun Route.jsServerRoutes(
    jsHttpServer: JsHttpServer,
    nodeApiKey: String?
) {
    route("/js") {
        // POST /js/deploy - Deploy JavaScript code
        post("/deploy") {
            val apiKey = call.request.header(API_KEY_HEADER)
            val authHeader = call.request.header(AUTH_HEADER)
            
            // The key check runs before the body is read, so a rejected caller never reaches JSON
            // parsing or the server.
            if (!validateJsApiKey(apiKey, authHeader, nodeApiKey)) {
                val error = JSONObject(mapOf("error" to "Invalid or missing API key")).toString()
                call.respondText(error, ContentType.Application.Json, HttpStatusCode.Unauthorized)
                return@post
            }

            try {
                val bodyText = call.receiveText()
                // A malformed or empty body makes JSONObject throw, and the catch below turns that
                // into a 500 rather than a 400.
                val json = JSONObject(bodyText)
                // A missing field yields the empty default, so an absent code and a blank code
                // both take the 400 branch below.
                val code = json.optString("code", "")

                if (code.isBlank()) {
                    val error = JSONObject(mapOf("error" to "Missing 'code' field")).toString()
                    call.respondText(error, ContentType.Application.Json, HttpStatusCode.BadRequest)
                    return@post
                }

                val deployResult = jsHttpServer.deploy(code)
                // Only a Boolean true under "success" gives 201; a missing key or any other value
                // gives 400, while the body still echoes the whole deploy map.
                val status = if (deployResult["success"] == true) HttpStatusCode.Created else HttpStatusCode.BadRequest
                
                val response = JSONObject(deployResult).toString()
                call.respondText(response, ContentType.Application.Json, status)

            } catch (e: Exception) {
                val error = JSONObject(mapOf("error" to (e.message ?: "Deploy failed"))).toString()
                call.respondText(error, ContentType.Application.Json, HttpStatusCode.InternalServerError)
            }
        }

        // DELETE /js/stop - Stop deployed code
        delete("/stop") {
            val apiKey = call.request.header(API_KEY_HEADER)
            val authHeader = call.request.header(AUTH_HEADER)
            
            if (!validateJsApiKey(apiKey, authHeader, nodeApiKey)) {
                val error = JSONObject(mapOf("error" to "Invalid or missing API key")).toString()
                call.respondText(error, ContentType.Application.Json, HttpStatusCode.Unauthorized)
                return@delete
            }

            try {
                val bodyText = call.receiveText()
                val json = JSONObject(bodyText)
                // An absent or blank deployment_id falls through to stopAll, so an empty JSON
                // object {} stops every deployment.
                val deploymentId = json.optString("deployment_id", "")

                if (deploymentId.isBlank()) {
                    jsHttpServer.stopAll()
                    val response = JSONObject(mapOf("success" to true, "message" to "All deployments stopped")).toString()
                    call.respondText(response, ContentType.Application.Json, HttpStatusCode.OK)
                } else {
                    val result = jsHttpServer.stop(deploymentId)
                    val response = JSONObject(result).toString()
                    // The reply is 200 whatever the stop map contains, so callers must read its
                    // fields to learn the outcome.
                    call.respondText(response, ContentType.Application.Json, HttpStatusCode.OK)
                }

            } catch (e: Exception) {
                val error = JSONObject(mapOf("error" to (e.message ?: "Stop failed"))).toString()
                call.respondText(error, ContentType.Application.Json, HttpStatusCode.InternalServerError)
            }
        }

        // GET /js/logs - Get execution logs
        get("/logs") {
            val apiKey = call.request.header(API_KEY_HEADER)
            val authHeader = call.request.header(AUTH_HEADER)
            
            if (!validateJsApiKey(apiKey, authHeader, nodeApiKey)) {
                val error = JSONObject(mapOf("error" to "Invalid or missing API key")).toString()
                call.respondText(error, ContentType.Application.Json, HttpStatusCode.Unauthorized)
                return@get
            }

            // A missing or non-numeric limit falls back to 100, for example ?limit=abc gives 100,
            // while a numeric value such as -5 is passed through unchanged.
            val limit = call.request.queryParameters["limit"]?.toIntOrNull() ?: 100
            val logs = jsHttpServer.getLogs(limit)

            val response = JSONObject(mapOf(
                "logs" to logs,
                "count" to logs.size
            )).toString()
            call.respondText(response, ContentType.Application.Json, HttpStatusCode.OK)
        }

        // GET /js/status - Get deployment status
        get("/status") {
            val apiKey = call.request.header(API_KEY_HEADER)
            val authHeader = call.request.header(AUTH_HEADER)
            
            if (!validateJsApiKey(apiKey, authHeader, nodeApiKey)) {
                val error = JSONObject(mapOf("error" to "Invalid or missing API key")).toString()
                call.respondText(error, ContentType.Application.Json, HttpStatusCode.Unauthorized)
                return@get
            }

            val status = jsHttpServer.getStatus()
            val response = JSONObject(status).toString()
            call.respondText(response, ContentType.Application.Json, HttpStatusCode.OK)
        }

        // /js/proxy/** - Proxy requests to deployed code
        route("/proxy/{...}") {
            handle {
                val method = call.request.httpMethod.value
                // Only the literal /js/proxy prefix is removed and the query string stays, so
                // /js/proxy/api/x?a=1 becomes /api/x?a=1.
                val path = call.request.local.uri.removePrefix("/js/proxy")
                
                // A failed body read becomes null, so the request is still forwarded without a
                // body.
                val body = try {
                    call.receiveText()
                } catch (e: Exception) {
                    null
                }

                // Forward request headers, first value only, minus hop-specific ones
                val headers = mutableMapOf<String, String>()
                // Headers with several values keep only the first, and host, connection and
                // content-length are dropped whatever their case.
                call.request.headers.forEach { name, values ->
                    if (!listOf("host", "connection", "content-length").contains(name.lowercase())) {
                        headers[name] = values.firstOrNull() ?: ""
                    }
                }

                val result = jsHttpServer.handleProxyRequest(method, path, body, headers)
                
                // The status must be an Int to be used, so a missing entry or a value of another
                // type gives 200.
                val statusCode = result["status"] as? Int ?: 200
                val responseBody = result["body"]?.toString() ?: ""
                
                // Extract content-type and copy other headers to the response
                val responseHeaders = result["headers"] as? Map<String, String>
                var contentType: ContentType = ContentType.Text.Plain
                // Content-Type is kept aside because respondText sets it, while every other header
                // is copied onto the response before the body is sent.
                responseHeaders?.forEach { (key, value) ->
                    if (key.equals("Content-Type", ignoreCase = true)) {
                        contentType = try {
                            ContentType.parse(value)
                        } catch (e: Exception) {
                            ContentType.Text.Plain
                        }
                    } else {
                        call.response.header(key, value)
                    }
                }

                call.respondText(responseBody, contentType, HttpStatusCode.fromValue(statusCode))
            }
        }
    }
}

/**
 * Returns true if either header matches the configured key, and false for every request when no
 * key is configured. X-API-Key must match exactly, case included, but the Bearer prefix is matched
 * without regard to case and the token is trimmed, so "bearer abc " yields "abc".
 */
private fun validateJsApiKey(apiKeyHeader: String?, authHeader: String?, nodeApiKey: String?): Boolean {
    if (nodeApiKey == null) return false

    apiKeyHeader?.let {
        if (it == nodeApiKey) return true
    }

    authHeader?.let { 
        if (it.startsWith(BEARER, ignoreCase = true)) {
            val token = it.substring(BEARER.length).trim()
            if (token == nodeApiKey) return true
        }
    }

    return false
}
