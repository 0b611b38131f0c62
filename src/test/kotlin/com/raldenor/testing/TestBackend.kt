package com.raldenor.testing

import stubs.server.StubApiServer

/**
 * The API stand-in (stubs/server), started once per test JVM on a free local port; the app's
 * endpoint settings point at it before the app first touches the network.
 */
object TestBackend {
    val server: StubApiServer by lazy {
        StubApiServer().start().also {
            System.setProperty("raldenor.api.base_url", it.baseUrl)
            System.setProperty("raldenor.api.fallback_url", it.baseUrl.replace("127.0.0.1", "localhost"))
        }
    }
}
