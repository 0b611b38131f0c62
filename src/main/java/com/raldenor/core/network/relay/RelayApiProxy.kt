/*
 * Intercepts OkHttp calls. When a relay transport is set and connected, it sends /api/ requests
 * for the API origin through that transport instead of the network. Blocked paths, other requests
 * and calls with no connected transport go to chain.proceed unchanged. Each relayed request
 * becomes a RelayApiRequest and is awaited synchronously, and the RelayApiResponse it gets back is
 * rebuilt into an OkHttp Response.
 */
package com.raldenor.core.network.relay

import android.util.Log
import com.raldenor.core.network.retrofit.RaldeNorApiHosts
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer

@Singleton
class RelayApiProxy @Inject constructor() : Interceptor {

    /**
     * Null by default. intercept reads it once into a local, so a reassignment during a call
     * cannot swap the transport mid-request.
     */
    var transport: RelayTransport? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val transport = this.transport

        if (transport == null || !transport.isConnected()) {
            return chain.proceed(request)
        }

        val path = request.url.encodedPath
        // Matches by prefix, so any path under these prefixes bypasses the relay, for example
        // /api/dl/file.
        val isBlocked = BLOCKED_PATHS.any { blocked -> path.startsWith(blocked) }
        if (isBlocked) {
            Log.d(TAG, "Skipping relay for heavy path: $path")
            return chain.proceed(request)
        }

        // Only relay /api/ requests that target the RaldeNor API origin.
        val isApiPath = path.startsWith("/api/")
        if (!isApiPath || !RaldeNorApiHosts.isApiOrigin(request.url)) {
            return chain.proceed(request)
        }

        // Keeps one value per header name, so a repeated header keeps only its last value.
        val headers = mutableMapOf<String, String>()
        request.headers.forEach { (name, value) ->
            headers[name] = value
        }

        // Buffers the whole body and reads it as UTF-8 text. The value is null when the request
        // has no body.
        val bodyStr = request.body?.let { body ->
            val buffer = Buffer()
            body.writeTo(buffer)
            buffer.readUtf8()
        }

        val relayReq = RelayApiRequest(
            id = UUID.randomUUID().toString(),
            method = request.method,
            path = path + if (request.url.query != null) "?${request.url.query}" else "",
            headers = if (headers.isEmpty()) null else headers,
            body = bodyStr,
        )

        Log.d(TAG, "→ ${relayReq.method} ${relayReq.path} [req_id=${relayReq.id}]")

        return try {
            // Blocks the OkHttp worker thread until the transport replies.
            val relayRes = runBlocking(Dispatchers.IO) {
                transport.sendRequest(relayReq)
            }

            // Only these two types fail the call. Any other type is treated as a normal response.
            when (relayRes.type) {
                "error" -> {
                    Log.e(TAG, "Relay error: ${relayRes.body}")
                    throw IOException("Relay error: ${relayRes.body}")
                }
                "relay_closing" -> {
                    Log.w(TAG, "Relay closing: ${relayRes.body}")
                    throw IOException("Relay closing: ${relayRes.body}")
                }
            }

            // A null body becomes an empty body. The media type is always application/json.
            val responseBody = (relayRes.body ?: "")
                .toResponseBody("application/json".toMediaType())

            Log.d(TAG, "← ${relayRes.status} (${responseBody.contentLength()}B) [req_id=${relayReq.id}]")

            val responseBuilder = Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(relayRes.status)
                .message("OK")
                .body(responseBody)

            relayRes.headers?.forEach { (k, v) -> responseBuilder.header(k, v) }

            responseBuilder.build()
        } catch (e: IOException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Relay proxy error: ${e.message}")
            throw IOException("Relay proxy error: ${e.message}", e)
        }
    }

    companion object {
        private const val TAG = "RelayApiProxy"
        private const val MAX_RELAY_RESPONSE_BYTES = 512 * 1024
        private val BLOCKED_PATHS = listOf("/api/dl/", "/upload", "/api/v1/messaging/upload")
    }
}
