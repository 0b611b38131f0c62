/*
 * Exposes an authenticated HTTP API under /vm that deploys code, stops it, reports status and
 * logs, runs shell commands and installs packages, with each handler delegating the real work to
 * the supplied VmHttpServer. Every handler first checks the caller's key through validateVmApiKey.
 * Deploy, exec and install then consult a per-identity fixed-window rate limiter before reading
 * the body. The limiter keeps its counters in three top-level maps, so they are shared by every
 * request and every place these routes are installed. Exec commands and install packages must also
 * pass VmSecurityValidator, and any exception from parsing or from the server call becomes a 500
 * carrying the exception message.
 */
package com.raldenor.data.server.ktor.routes

import com.raldenor.data.task.proot.VmDeployConfig
import com.raldenor.data.task.proot.VmHttpServer
import com.raldenor.data.task.proot.VmSecurityValidator
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.header
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

private const val API_KEY_HEADER = "X-API-Key"
private const val AUTH_HEADER = "Authorization"
/**
 * The trailing space is part of the prefix, so its length also serves as the offset where the
 * token starts in validateVmApiKey.
 */
private const val BEARER = "Bearer "
/**
 * Per-identity ceilings within one window, for exec, deploy and install respectively; stop, status
 * and logs are not rate limited at all.
 */
private const val MAX_EXEC_PER_MINUTE = 60
private const val MAX_DEPLOY_PER_MINUTE = 10

private const val MAX_INSTALL_PER_MINUTE = 20

/**
 * Deploy, exec and install each have their own map, so using up one endpoint's quota leaves the
 * other two untouched for the same identity.
 */
private val execRateByIdentity = ConcurrentHashMap<String, ExecRateBucket>()

private val deployRateByIdentity = ConcurrentHashMap<String, ExecRateBucket>()

private val installRateByIdentity = ConcurrentHashMap<String, ExecRateBucket>()

/**
 * The responses hardcode window_seconds as 60, so a change here must also be made in those three
 * 429 bodies.
 */
private const val EXEC_RATE_LIMIT_WINDOW_MS = 60_000L

fun Route.vmServerRoutes(vmHttpServer: VmHttpServer, nodeApiKey: String?) {
    route("/vm") {
        post("/deploy") {
            // Authentication runs before the rate check, so rejected keys never create or touch a
            // rate bucket.
            if (!validateVmApiKey(call.request.header(API_KEY_HEADER), call.request.header(AUTH_HEADER), nodeApiKey)) {
                call.respondText(
                    JSONObject(mapOf("error" to "Invalid or missing API key")).toString(),
                    ContentType.Application.Json,
                    HttpStatusCode.Unauthorized,
                )
                return@post
            }
            val identity = getRequestIdentity(call)
            // The bucket is charged before the body is read, so malformed or empty requests still
            // consume deploy quota.
            if (isRateLimited(deployRateByIdentity, identity, MAX_DEPLOY_PER_MINUTE)) {
                call.respondText(
                    JSONObject(
                        mapOf(
                            "error" to "Deploy rate limit exceeded (max $MAX_DEPLOY_PER_MINUTE per minute)",
                            "limit" to MAX_DEPLOY_PER_MINUTE,
                            "window_seconds" to 60L,
                        ),
                    ).toString(),
                    ContentType.Application.Json,
                    HttpStatusCode.TooManyRequests,
                )
                return@post
            }
            try {
                val body = call.receiveText()
                // A body that is not a JSON object throws here and is answered by the catch block
                // with a 500 rather than a 400.
                val json = JSONObject(body)
                val code = json.optString("code", "")
                if (code.isBlank()) {
                    call.respondText(
                        JSONObject(mapOf("error" to "Missing 'code' field")).toString(),
                        ContentType.Application.Json,
                        HttpStatusCode.BadRequest,
                    )
                    return@post
                }
                val language = json.optString("language", "nodejs")
                // The default entrypoint follows the language: "python" gives app.py, "shell"
                // gives start.sh, and any other value, including the default "nodejs", gives
                // index.js. For example, {"code":"x","language":"python"} deploys with entrypoint
                // app.py on port 8081.
                val entrypoint = json.optString(
                    "entrypoint",
                    when (language) { "python" -> "app.py"; "shell" -> "start.sh"; else -> "index.js" },
                )
                val port = json.optInt("port", 8081)
                val packages = json.optJSONArray("packages")?.let { arr ->
                    (0 until arr.length()).mapNotNull { arr.optString(it) }
                } ?: emptyList()
                val config = VmDeployConfig(
                    code = code,
                    language = language,
                    packages = packages,
                    entrypoint = entrypoint,
                    port = port,
                )
                val result = vmHttpServer.deploy(config)
                // Only a literal Boolean true under "success" yields 201; a missing key, false, or
                // a string "true" all produce 400, while the result map is still returned as the
                // body.
                val status = if (result["success"] == true) HttpStatusCode.Created else HttpStatusCode.BadRequest
                call.respondText(JSONObject(result).toString(), ContentType.Application.Json, status)
            } catch (e: Exception) {
                call.respondText(
                    JSONObject(mapOf("error" to (e.message ?: "VM deploy failed"))).toString(),
                    ContentType.Application.Json,
                    HttpStatusCode.InternalServerError,
                )
            }
        }

        delete("/stop") {
            if (!validateVmApiKey(call.request.header(API_KEY_HEADER), call.request.header(AUTH_HEADER), nodeApiKey)) {
                call.respondText(
                    JSONObject(mapOf("error" to "Invalid or missing API key")).toString(),
                    ContentType.Application.Json,
                    HttpStatusCode.Unauthorized,
                )
                return@delete
            }
            // Stop takes no body and always answers success once authenticated, whatever state the
            // server was in.
            vmHttpServer.stop()
            call.respondText(
                JSONObject(mapOf("success" to true, "message" to "VM stopped")).toString(),
                ContentType.Application.Json,
                HttpStatusCode.OK,
            )
        }

        get("/status") {
            if (!validateVmApiKey(call.request.header(API_KEY_HEADER), call.request.header(AUTH_HEADER), nodeApiKey)) {
                call.respondText(
                    JSONObject(mapOf("error" to "Invalid or missing API key")).toString(),
                    ContentType.Application.Json,
                    HttpStatusCode.Unauthorized,
                )
                return@get
            }
            val status = vmHttpServer.getStatus()
            call.respondText(JSONObject(status).toString(), ContentType.Application.Json, HttpStatusCode.OK)
        }

        get("/logs") {
            if (!validateVmApiKey(call.request.header(API_KEY_HEADER), call.request.header(AUTH_HEADER), nodeApiKey)) {
                call.respondText(
                    JSONObject(mapOf("error" to "Invalid or missing API key")).toString(),
                    ContentType.Application.Json,
                    HttpStatusCode.Unauthorized,
                )
                return@get
            }
            // A missing or non-numeric limit falls back to 100; any integer, including zero or a
            // negative one, is passed through unchanged.
            val limit = call.request.queryParameters["limit"]?.toIntOrNull() ?: 100
            val logs = vmHttpServer.getLogs(limit)
            val response = JSONObject(
                mapOf(
                    "logs" to JSONArray(logs),
                    "count" to logs.size,
                ),
            )
            call.respondText(response.toString(), ContentType.Application.Json, HttpStatusCode.OK)
        }

        post("/exec") {
            if (!validateVmApiKey(call.request.header(API_KEY_HEADER), call.request.header(AUTH_HEADER), nodeApiKey)) {
                call.respondText(
                    JSONObject(mapOf("error" to "Invalid or missing API key")).toString(),
                    ContentType.Application.Json,
                    HttpStatusCode.Unauthorized,
                )
                return@post
            }
            val identity = getRequestIdentity(call)
            // The order is authenticate, rate limit, parse, then policy check, so blocked and
            // malformed commands still count toward the 60-per-minute exec quota.
            if (isExecRateLimited(identity)) {
                call.respondText(
                    JSONObject(
                        mapOf(
                            "error" to "Exec rate limit exceeded",
                            "limit" to MAX_EXEC_PER_MINUTE,
                            "window_seconds" to 60L,
                        ),
                    ).toString(),
                    ContentType.Application.Json,
                    HttpStatusCode.TooManyRequests,
                )
                return@post
            }
            try {
                val body = call.receiveText()
                val json = JSONObject(body)
                val command = json.optString("command", "")
                if (command.isBlank()) {
                    call.respondText(
                        JSONObject(mapOf("error" to "Missing 'command' field")).toString(),
                        ContentType.Application.Json,
                        HttpStatusCode.BadRequest,
                    )
                    return@post
                }
                // Reject commands that the security policy disallows
                val validation = VmSecurityValidator.validateExecCommand(command)
                if (!validation.valid) {
                    call.respondText(
                        JSONObject(mapOf(
                            "error" to "Command blocked by security policy",
                            "details" to (validation.reason ?: "Unknown reason"),
                        )).toString(),
                        ContentType.Application.Json,
                        HttpStatusCode.Forbidden,
                    )
                    return@post
                }
                // The timeout defaults to 30 and is clamped to the range 1 to 300: a request with
                // 1000 runs with 300, and 0 or a negative value runs with 1.
                val timeout = json.optLong("timeout", 30L).coerceIn(1L, 300L)
                val result = vmHttpServer.exec(command, timeout)
                call.respondText(
                    JSONObject(result).toString(),
                    ContentType.Application.Json,
                    HttpStatusCode.OK,
                )
            } catch (e: Exception) {
                call.respondText(
                    JSONObject(mapOf("error" to (e.message ?: "Exec failed"))).toString(),
                    ContentType.Application.Json,
                    HttpStatusCode.InternalServerError,
                )
            }
        }

        post("/install") {
            if (!validateVmApiKey(call.request.header(API_KEY_HEADER), call.request.header(AUTH_HEADER), nodeApiKey)) {
                call.respondText(
                    JSONObject(mapOf("error" to "Invalid or missing API key")).toString(),
                    ContentType.Application.Json,
                    HttpStatusCode.Unauthorized,
                )
                return@post
            }
            val identity = getRequestIdentity(call)
            // Install uses the generic limiter directly with its own map and a ceiling of 20 per
            // window.
            if (isRateLimited(installRateByIdentity, identity, MAX_INSTALL_PER_MINUTE)) {
                call.respondText(
                    JSONObject(
                        mapOf(
                            "error" to "Install rate limit exceeded (max $MAX_INSTALL_PER_MINUTE per minute)",
                            "limit" to MAX_INSTALL_PER_MINUTE,
                            "window_seconds" to 60L,
                        ),
                    ).toString(),
                    ContentType.Application.Json,
                    HttpStatusCode.TooManyRequests,
                )
                return@post
            }
            try {
                val body = call.receiveText()
                val json = JSONObject(body)
                val packages = json.optJSONArray("packages")?.let { arr ->
                    (0 until arr.length()).mapNotNull { arr.optString(it) }
                } ?: emptyList()
                // A missing "packages" key, a non-array value and an empty array all end up here
                // as an empty list.
                if (packages.isEmpty()) {
                    call.respondText(
                        JSONObject(mapOf("error" to "Missing 'packages' array")).toString(),
                        ContentType.Application.Json,
                        HttpStatusCode.BadRequest,
                    )
                    return@post
                }
                // Validate each package before installation
                val packagesValidation = VmSecurityValidator.validatePackages(packages)
                if (!packagesValidation.valid) {
                    call.respondText(
                        JSONObject(mapOf("success" to false, "error" to "Package blocked: ${packagesValidation.reason ?: "security policy violation"}")).toString(),
                        ContentType.Application.Json,
                        HttpStatusCode.Forbidden,
                    )
                    return@post
                }
                val result = vmHttpServer.install(packages)
                call.respondText(
                    JSONObject(result).toString(),
                    ContentType.Application.Json,
                    HttpStatusCode.OK,
                )
            } catch (e: Exception) {
                call.respondText(
                    JSONObject(mapOf("error" to (e.message ?: "Install failed"))).toString(),
                    ContentType.Application.Json,
                    HttpStatusCode.InternalServerError,
                )
            }
        }
    }
}

/**
 * Binds the exec map and ceiling so the exec handler has a one-argument check.
 */
private fun isExecRateLimited(identity: String): Boolean =
    isRateLimited(execRateByIdentity, identity, MAX_EXEC_PER_MINUTE)

// Fixed-window counter per identity; the window restarts once it is older than a minute
private fun isRateLimited(
    buckets: ConcurrentHashMap<String, ExecRateBucket>,
    identity: String,
    maxPerMinute: Int,
): Boolean {
    // Identities that trim to blank all share a single "unknown" bucket.
    val normalizedIdentity = identity.trim().ifBlank { "unknown" }
    val now = System.currentTimeMillis()
    // computeIfAbsent makes concurrent first requests from one identity share a single bucket, and
    // the lock below makes the reset-then-increment sequence atomic for that bucket.
    val bucket = buckets.computeIfAbsent(normalizedIdentity) { ExecRateBucket(windowStartMs = now, count = 0) }
    synchronized(bucket) {
        // The comparison is strict, so a request exactly 60000 ms after the window start still
        // counts in the old window; at 60001 ms the counter restarts.
        if (now - bucket.windowStartMs > EXEC_RATE_LIMIT_WINDOW_MS) {
            bucket.windowStartMs = now
            bucket.count = 0
        }
        // The current request is counted before the comparison, and rejected requests are counted
        // too. With a ceiling of 10, calls one to ten return false, the eleventh returns true, and
        // every further call in that window stays limited.
        bucket.count += 1
        return bucket.count > maxPerMinute
    }
}

/**
 * Prefers the X-API-Key value, then the full Authorization header including its scheme, and
 * finally the remote host. After validation, all callers presenting the same key therefore share
 * one bucket, while requests without either header are bucketed by address.
 */
private fun getRequestIdentity(call: ApplicationCall): String {
    return call.request.header(API_KEY_HEADER)
        ?: call.request.header(AUTH_HEADER)
        ?: call.request.local.remoteHost
}

private fun validateVmApiKey(
    apiKeyHeader: String?,
    authHeader: String?,
    nodeApiKey: String?,
): Boolean {
    // With no configured key every request is refused, so every endpoint returns 401.
    if (nodeApiKey == null) return false
    // The X-API-Key header must match exactly with no trimming, while the bearer token below is
    // trimmed and its "Bearer " prefix is matched case-insensitively. For example, "bearer  k " is
    // accepted for key "k", but an X-API-Key of " k" is not.
    if (apiKeyHeader != null && apiKeyHeader == nodeApiKey) return true
    if (authHeader != null && authHeader.startsWith(BEARER, ignoreCase = true)) {
        val bearerToken = authHeader.substring(BEARER.length).trim()
        if (bearerToken == nodeApiKey) return true
    }
    return false
}
