package com.raldenor.data.server.ktor.plugins

import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation

/**
 * JSON content negotiation, so routes can respond with maps (health, task routes).
 */
fun Application.configureSerialization() {
    install(ContentNegotiation) {
        json()
    }
}
