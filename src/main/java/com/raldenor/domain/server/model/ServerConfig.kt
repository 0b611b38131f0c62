package com.raldenor.domain.server.model

/** Конфигурация сервера */
data class ServerConfig(
    val port: Int = 8443,
    val host: String = "0.0.0.0",
    val maxConnections: Int = 10,
    val useSsl: Boolean = true,
)
