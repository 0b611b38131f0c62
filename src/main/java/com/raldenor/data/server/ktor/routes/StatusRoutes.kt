package com.raldenor.data.server.ktor.routes

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

import org.json.JSONObject

// --- Status route (org.json) ---

fun Route.statusRoutes() {
    // Set when the routes are installed, that is each time the server starts.
    val startMs = System.currentTimeMillis()
    get("/status") {
        val json = JSONObject().apply {
            put("node_status", "running")
            put("uptime_ms", System.currentTimeMillis() - startMs)
            put("tasks_active", 0)
            put("tasks_completed", 0)
        }.toString()
        // The JSON is serialised to a string first, and respondText sends it as-is with an
        // explicit JSON content type.
        call.respondText(json, ContentType.Application.Json, HttpStatusCode.OK)
    }
}
