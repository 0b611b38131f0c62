package com.raldenor.core.network.scratch

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldenor.core.connectivity.interceptor.RetryInterceptor
import com.raldenor.core.network.auth.DeviceIdProvider
import com.raldenor.core.network.auth.SessionExpiredNotifier
import com.raldenor.core.network.auth.TokenProvider
import com.raldenor.core.network.relay.RelayApiProxy
import com.raldenor.core.network.retrofit.ApiEndpointResolver
import com.raldenor.core.network.retrofit.AuthInterceptor
import com.raldenor.core.network.retrofit.NetworkModule
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class NetChainScratchTest {
    @Test
    fun chain() {
        val log = mutableListOf<String>()
        fun server(addr: String, port: Int, name: String): HttpServer {
            val s = HttpServer.create(InetSocketAddress(addr, port), 0)
            s.createContext("/") { ex ->
                val auth = ex.requestHeaders.getFirst("Authorization")
                val path = ex.requestURI.path
                log += "$name ${ex.requestMethod} $path auth=$auth"
                val (code, body) = when {
                    path == "/api/v1/auth/refresh" -> 200 to """{"access_token":"new","refresh_token":"r2"}"""
                    path == "/api/v1/me" -> if (auth == "Bearer new") 200 to "me" else 401 to "{}"
                    path == "/api/v1/flaky" && name == "primary" -> 503 to "down"
                    else -> 200 to "ok-$name"
                }
                val bytes = body.toByteArray()
                ex.sendResponseHeaders(code, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            s.start()
            return s
        }
        val primary = server("127.0.0.1", 0, "primary")
        val port = primary.address.port
        val fallback = server("127.0.0.2", port, "fallback")
        System.setProperty("raldenor.api.base_url", "http://127.0.0.1:$port/")
        System.setProperty("raldenor.api.fallback_url", "http://127.0.0.2:$port/")
        var access: String? = "old"
        var refresh: String? = "r1"
        val tokens = object : TokenProvider {
            override fun getAccessToken() = access
            override fun getRefreshToken() = refresh
            override fun isAuthenticated() = access != null
            override fun isTokenLikelyValid() = true
            override fun saveTokens(accessToken: String, refreshToken: String) { access = accessToken; refresh = refreshToken }
            override fun clearTokens() { access = null; refresh = null }
        }
        val device = object : DeviceIdProvider {
            override fun getDeviceId() = "d"
            override fun getDeviceFingerprint() = "f"
            override fun getDeviceName() = "n"
            override fun signAdminPayload(payload: String) = "sig"
            override fun getAdminKeyId() = "k"
            override fun getAdminPublicKeyBase64() = "p"
            override fun getAdminCertificateChainBase64() = emptyList<String>()
        }
        val client = NetworkModule.provideOkHttpClient(
            AuthInterceptor(tokens, device, SessionExpiredNotifier()), RetryInterceptor(), RelayApiProxy(),
        )
        val base = ApiEndpointResolver.currentBaseUrl
        println("base=$base wss=${ApiEndpointResolver.currentWssUrl}")
        fun get(url: String) = client.newCall(Request.Builder().url(url).build()).execute().use { it.code to it.body!!.string() }
        println("me -> " + get("$base/api/v1/me"))
        println("flaky GET -> " + get("$base/api/v1/flaky"))
        val post = client.newCall(Request.Builder().url("$base/api/v1/flaky").post("{}".toRequestBody("application/json".toMediaType())).build()).execute().use { it.code }
        println("flaky POST -> $post")
        println("other host -> " + get("http://localhost:$port/other"))
        log.forEach { println("LOG $it") }
        println("retrofit base=" + NetworkModule.provideRetrofit(client, com.google.gson.Gson()).baseUrl())
        primary.stop(0); fallback.stop(0)
        assertEquals("new", access)
    }
}
