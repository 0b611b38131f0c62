package com.raldenor.data.server.tunnel

import android.util.Base64
import com.raldenor.core.common.util.Logger
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.data.server.ktor.KtorServerManager
import com.raldenor.data.server.ssl.CertificateGenerator
import com.raldenor.data.task.proot.VmHttpServer
import com.raldenor.domain.server.model.ServerStatus
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Forwards tunnel API requests to the local HTTP server.
 *
 * The request is sent to http://127.0.0.1:{localPort}{path} (or https when
 * the embedded server is secure) using OkHttp, and the response is returned
 * as a tunnel response payload.
 */
@Singleton
class TunnelRequestHandler @Inject constructor(
    private val ktorServerManager: KtorServerManager,
    private val securityPreferences: com.raldenor.core.data.datastore.SecurityPreferences,
    private val vmHttpServer: com.raldenor.data.task.proot.VmHttpServer,
    private val certificateGenerator: com.raldenor.data.server.ssl.CertificateGenerator
) {
    companion object {
        private const val TAG = "TunnelRequestHandler"
        /**
         * Only the connect and read timeouts are named here. The write timeout below is a fixed 10
         * seconds.
         */
        private const val CONNECT_TIMEOUT_SECONDS = 5L
        private const val READ_TIMEOUT_SECONDS = 25L
        private const val FALLBACK_PORT = 8080
    }

    /**
     * Lazy, so the keystore is loaded on the first request rather than at injection. The client is
     * built once, so a keystore created later is not picked up.
     */
    private val httpClient: OkHttpClient by lazy { createLocalHttpsClient() }

    /**
     * Handles a tunnel request by forwarding it to the local server.
     *
     * @param request The tunnel request payload.
     * @return The tunnel response payload.
     */
    suspend fun handleRequest(request: TunnelRequestPayload): TunnelResponsePayload {
        return withContext(Dispatchers.IO) {
            try {
                val localUrl = getLocalServerUrl(request.path)

                val requestBodyBytes = request.body
                // OkHttp rejects a request body for GET and HEAD, so any body sent with them is
                // dropped.
                val requestBody = if (requestBodyBytes != null &&
                    request.method != "GET" &&
                    request.method != "HEAD"
                ) {
                    // The body arrives as Base64 without line breaks. Malformed input throws,
                    // which ends up as a 502 below.
                    val bodyBytes = android.util.Base64.decode(
                        requestBodyBytes,
                        android.util.Base64.NO_WRAP
                    )
                    // A missing or unparseable Content-Type gives a null media type.
                    val contentType = request.headers["Content-Type"]?.toMediaTypeOrNull()
                    bodyBytes.toRequestBody(contentType)
                } else {
                    null
                }

                val requestBuilder = Request.Builder()
                    .url(localUrl)
                    .method(request.method, requestBody)

                // Forward headers (skip hop-by-hop headers)
                val skipHeaders = setOf(
                    "host", "connection", "transfer-encoding", "upgrade"
                )
                // Hop-by-hop names are matched case-insensitively. Because the headers come as a
                // map, each name carries one value.
                for ((name, value) in request.headers) {
                    if (name.lowercase() !in skipHeaders) {
                        requestBuilder.addHeader(name, value)
                    }
                }

                // Add the node API key if configured
                val nodeApiKey = securityPreferences.getNodeApiKeySync()
                if (nodeApiKey != null) {
                    // Removing first means a client-supplied X-API-Key is replaced rather than
                    // sent twice. OkHttp matches header names without regard to case.
                    requestBuilder.removeHeader("X-API-Key")
                    requestBuilder.addHeader("X-API-Key", nodeApiKey)
                }

                val okRequest = requestBuilder.build()
                val response = httpClient.newCall(okRequest).execute()

                val responseBodyBytes = response.body?.bytes()
                val responseBodyBase64 = responseBodyBytes?.let {
                    Base64.encodeToString(it, Base64.NO_WRAP)
                }

                // A repeated response header keeps only its last value, for example two Set-Cookie
                // lines become one.
                val responseHeaders = buildMap {
                    for ((name, value) in response.headers) {
                        put(name, value)
                    }
                }

                Logger.d(
                    "Tunnel request completed: ${request.method} ${request.path} -> ${response.code}",
                    TAG
                )

                TunnelResponsePayload(
                    requestId = request.requestId,
                    status = response.code,
                    headers = responseHeaders,
                    body = responseBodyBase64
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.e("Tunnel request failed: ${request.method} ${request.path}", e, TAG)
                // Every failure maps to 502, including connection refused, timeouts and bad
                // Base64. The exception message goes in the error field.
                TunnelResponsePayload(
                    requestId = request.requestId,
                    status = 502,
                    error = "Local server error: ${e.message}"
                )
            }
        }
    }

    /**
     * Constructs the local server URL from the request path.
     *
     * If the VM HTTP server is running, forwards to its local port.
     * Otherwise forwards to the Ktor server's port when it is running,
     * and falls back to port 8080 if it is not.
     *
     * @param path The request path (e.g., "/api/status").
     * @return The full local URL (e.g., "http://127.0.0.1:8080/api/status").
     */
    private fun getLocalServerUrl(path: String): String {
        val localPath = if (path.startsWith("/")) path else "/$path"
        // Prefer the VM HTTP server over the embedded Ktor server
        if (vmHttpServer.isRunning) {
            // The VM server is always reached over plain http.
            return "http://127.0.0.1:${vmHttpServer.port}$localPath"
        }

        val serverStatus = ktorServerManager.status.value
        return if (serverStatus is ServerStatus.Running) {
            val protocol = if (serverStatus.isSecure) "https" else "http"
            "$protocol://127.0.0.1:${serverStatus.port}$localPath"
        } else {
            "http://127.0.0.1:$FALLBACK_PORT$localPath"
        }
    }

    /**
     * Creates an OkHttpClient configured to trust the certificates from the
     * app's keystore so that HTTPS-tunneled requests succeed.
     */
    private fun createLocalHttpsClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)

        val keyStore = certificateGenerator.getOrCreateKeyStore()?.first
        if (keyStore != null) {
            val trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
            )
            // This client then trusts certificates held in the app keystore instead of the system
            // trust store.
            trustManagerFactory.init(keyStore)
            val trustManagers = trustManagerFactory.trustManagers
            val x509TrustManager = trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()

            if (x509TrustManager != null) {
                val sslContext = SSLContext.getInstance("TLS")
                sslContext.init(null, arrayOf<TrustManager>(x509TrustManager), SecureRandom())
                builder.sslSocketFactory(sslContext.socketFactory, x509TrustManager)
                builder.hostnameVerifier { hostname, _ ->
                    hostname == "127.0.0.1" || hostname == "localhost"
                }
            } else {
                Logger.w(
                    "TunnelRequestHandler: no X509TrustManager from keystore, using default OkHttp trust config",
                    TAG
                )
            }
        } else {
            // Without the keystore, https requests to a server whose certificate the system store
            // does not trust fail and return 502.
            Logger.w(
                "TunnelRequestHandler: SSL keystore unavailable, using default OkHttp trust config",
                TAG
            )
        }

        return builder.build()
    }
}
