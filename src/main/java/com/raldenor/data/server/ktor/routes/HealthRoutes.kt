/*
 * Answers GET /health with a fixed status, service name and version, without reading any runtime
 * state.
 */
package com.raldenor.data.server.ktor.routes

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

// --- Health route ---

fun Route.healthRoutes() {
    get("/health") {
        call.response.status(HttpStatusCode.OK)
        // The map is built anew for each request.
        call.respond(
            mapOf(
                "status" to "ok",
                "service" to "raldenor-mobile",
                "version" to "0.1.0"
            )
        )
    }
}
