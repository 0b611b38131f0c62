package com.raldenor.core.network.retrofit

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.core.connectivity.interceptor.RetryInterceptor
import com.raldenor.core.network.auth.DeviceIdProvider
import com.raldenor.core.network.auth.SessionExpiredNotifier
import com.raldenor.core.network.auth.TokenProvider
import com.raldenor.core.network.relay.RelayApiProxy
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.ServerSocket
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The OkHttp client NetworkModule builds, against a local server standing at the API base. */
@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class NetworkModuleClientTest {
    private val base = ApiEndpointResolver.ENDPOINTS[0].toHttpUrl()
    private val fallbackHost = ApiEndpointResolver.ENDPOINTS[1].toHttpUrl().host
    // Unqueued requests get a 404 instead of hanging.
    private val server = MockWebServer().apply {
        (dispatcher as QueueDispatcher).setFailFast(true)
        start(InetAddress.getByName(base.host), base.port)
    }
    private val tokens = Tokens("a1", "r1")
    private val noDevice = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DeviceIdProvider::class.java)) { _, m, _ ->
        error("unexpected ${m.name}")
    } as DeviceIdProvider
    private val client = NetworkModule.provideOkHttpClient(
        AuthInterceptor(tokens, noDevice, SessionExpiredNotifier()), RetryInterceptor(), RelayApiProxy(),
    )

    @After
    fun stop() = server.shutdown()

    @Test
    fun bearerTokenGoesOnlyToApiCallsOutsideAuth() {
        val other = MockWebServer().apply { enqueue(MockResponse()) }
        call(base.resolve("/api/v1/user/me")!!)
        call(base.resolve("/api/v1/auth/login")!!, "POST")
        call(other.url("/api/v1/user/me"))
        assertEquals("Bearer a1", server.takeRequest().getHeader("Authorization"))
        assertNull(server.takeRequest().getHeader("Authorization"))
        assertNull(other.takeRequest().getHeader("Authorization"))
        other.shutdown()
    }

    @Test
    fun a401RefreshesOnceAtTheApiBaseAndRetriesWithTheNewToken() {
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setBody("""{"access_token":"a2","refresh_token":"r2"}"""))
        server.enqueue(MockResponse().setResponseCode(401))
        // The retry's own 401 goes back to the caller without a second refresh.
        assertEquals(401, call(base.resolve("/api/v1/user/me")!!))
        assertEquals(3, server.requestCount)
        server.takeRequest()
        val refresh = server.takeRequest()
        assertEquals("/api/v1/auth/refresh", refresh.path)
        assertEquals("""{"refresh_token":"r1"}""", refresh.body.readUtf8())
        assertEquals("Bearer a2", server.takeRequest().getHeader("Authorization"))
        assertEquals("a2" to "r2", tokens.access to tokens.refresh)
    }

    @Test
    fun gatewayErrorsMoveSafeReadsButNotPostsToTheFallbackHost() {
        for (code in 502..504) {
            server.enqueue(MockResponse().setResponseCode(code))
            server.enqueue(MockResponse())
            assertEquals(200, call(base.resolve("/api/v1/nodes")!!))
            assertEquals("${base.host}:${base.port}", server.takeRequest().getHeader("Host"))
            assertEquals("$fallbackHost:${base.port}", server.takeRequest().getHeader("Host"))
        }
        server.enqueue(MockResponse().setResponseCode(503))
        assertEquals(503, call(base.resolve("/api/v1/transfers")!!, "POST"))
        assertEquals(7, server.requestCount)
    }

    private fun call(url: HttpUrl, method: String = "GET"): Int = client.newCall(
        Request.Builder().url(url).method(method, if (method == "POST") "{}".toRequestBody() else null).build(),
    ).execute().use { it.code }

    private class Tokens(var access: String?, var refresh: String?) : TokenProvider {
        override fun getAccessToken() = access
        override fun getRefreshToken() = refresh
        override fun isAuthenticated() = access != null
        override fun isTokenLikelyValid() = access != null
        override fun saveTokens(accessToken: String, refreshToken: String) { access = accessToken; refresh = refreshToken }
        override fun clearTokens() { access = null; refresh = null }
    }

    companion object {
        // ApiEndpointResolver reads these once per JVM sandbox: one port per JVM, the fallback a
        // second name for the same loopback server (only the host is swapped on fallback).
        init {
            if (System.getProperty("raldenor.api.base_url") == null) {
                val port = ServerSocket(0).use { it.localPort }
                System.setProperty("raldenor.api.base_url", "http://127.0.0.1:$port")
                System.setProperty("raldenor.api.fallback_url", "http://localhost:$port")
            }
        }
    }
}
