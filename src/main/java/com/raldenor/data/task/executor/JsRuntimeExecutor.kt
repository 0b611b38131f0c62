package com.raldenor.data.task.executor

import com.dokar.quickjs.QuickJs
import com.dokar.quickjs.binding.function
import com.raldenor.core.common.util.Logger
import com.raldenor.domain.task.model.Task
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Executes JavaScript code inside a sandboxed QuickJS engine.
 *
 * ## Sandboxing guarantees:
 * - **Thread pool**: Runs on the default dispatcher, with a timeout
 * - **Global timeout**: Hard cancellation after the sanitized `timeout_ms`
 * - **Output truncation**: Results are truncated by the sandbox
 * - **No raw network**: Only via the `fetch()` binding (HTTP/HTTPS only)
 *
 * ## JS bindings exposed:
 * - `console.log/error/warn` → routed to app Logger
 * - `kv.get/set/delete/list` → KV store scoped to `kv_namespace`
 * - `fetch(url, {method, headers, body})` → HTTP client with security filters
 * - `Response.json/html/text/redirect/css/file` → response construction helpers
 *
 * ## Network Access (fetch binding):
 * The `fetch` function uses OkHttp client configured with:
 * - Protocol enforcement: only `http://` and `https://` allowed
 * - SSRF protection: rejects `localhost`, private IP ranges (10.x, 172.16-31.x,
 *   192.168.x), loopback and link-local addresses
 * - Timeouts: 10s connect, 30s read, 10s write
 * - Returns structured JSON: `{status, statusText, headers, body}`
 *
 * ## Architecture note:
 * JS scripts are evaluated in a single QuickJS context. `console.*` calls are
 * forwarded to the app [Logger] via function bindings. For user code using
 * `return`, raw mode (`raw=true`) avoids IIFE wrapping issues — the code is
 * evaluated as-is, and QuickJS's completion value is returned directly.
 */
@Singleton
class JsRuntimeExecutor @Inject constructor(
    private val jsKvStore: JsKvStore
) {

    companion object {
        private const val TAG = "JsRuntimeExecutor"

        // Private IPv4 ranges to block (SSRF protection)
        private val PRIVATE_IP_PREFIXES = listOf(
            "10.", "172.16.", "172.17.", "172.18.", "172.19.",
            "172.20.", "172.21.", "172.22.", "172.23.",
            "172.24.", "172.25.", "172.26.", "172.27.",
            "172.28.", "172.29.", "172.30.", "172.31.",
            "192.168.", "127.", "0."
        )
    }

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    // Console log buffer — reset per-execution
    private val consoleLogs = mutableListOf<String>()

    /**
     * Execute the given task's JS code.
     *
     * @param task The task containing `code`, `timeout_ms`, `raw`, and `kv_namespace`
     * @return TaskResult with the evaluation output or error
     */
    suspend fun execute(task: Task): com.raldenor.domain.task.model.TaskResult =
        withContext(Dispatchers.Default) {
            val code = task.payload["code"] as? String
                ?: return@withContext com.raldenor.domain.task.model.TaskResult(
                    taskId = task.id,
                    success = false,
                    error = "Missing 'code' field in JS_RUNTIME task"
                )

            val timeoutMs = JsSandbox.sanitizeTimeout((task.payload["timeout_ms"] as? Number)?.toLong())

            // Reject code that fails sandbox validation
            val validation = JsSandbox.validateCode(code)
            if (!validation.valid) {
                return@withContext com.raldenor.domain.task.model.TaskResult(
                    taskId = task.id,
                    success = false,
                    error = "Code validation failed: ${validation.reason}"
                )
            }

            val raw = task.payload["raw"] as? Boolean ?: false
            val kvNamespace = task.payload["kv_namespace"] as? String ?: task.id

            Logger.i("Executing JS code (${code.length} chars, timeout=${timeoutMs}ms, raw=$raw)", TAG)

            // Clear console logs for this execution
            consoleLogs.clear()

            try {
                val rawResult = withTimeout(timeoutMs) {
                    evaluateWithBindings(code, raw, kvNamespace)
                }
                val truncated = JsSandbox.truncateOutput(rawResult.toString())
                com.raldenor.domain.task.model.TaskResult(
                    taskId = task.id,
                    success = true,
                    data = mapOf(
                        "result" to truncated,
                        "type" to "js_runtime",
                        "code_length" to code.length,
                        "logs" to consoleLogs.toList()
                    )
                )
            } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                Logger.w("JS execution timed out after ${timeoutMs}ms", TAG)
                com.raldenor.domain.task.model.TaskResult(
                    taskId = task.id,
                    success = false,
                    error = "JavaScript execution timed out after ${timeoutMs}ms"
                )
            } catch (e: Exception) {
                Logger.e("JS execution error", e, TAG)
                com.raldenor.domain.task.model.TaskResult(
                    taskId = task.id,
                    success = false,
                    error = "JavaScript execution error: ${e.message}"
                )
            }
        }

    /**
     * Create a QuickJS context, register bindings, and evaluate code.
     *
     * @param kvNamespace JS KV namespace for scoping kv operations
     */
    private suspend fun evaluateWithBindings(code: String, raw: Boolean, kvNamespace: String): Any? {
        val quickJs = try {
            QuickJs.create(Dispatchers.Default)
        } catch (e: UnsatisfiedLinkError) {
            // Native library not available - fallback to simple expression evaluator
            Logger.w("QuickJS native library not loaded, using fallback evaluator", TAG)
            return evaluateSimpleMath(code)
        } catch (e: NoClassDefFoundError) {
            Logger.w("QuickJS library not available, using fallback evaluator", TAG)
            return evaluateSimpleMath(code)
        }
        try {
            registerBindings(quickJs, kvNamespace)
            quickJs.evaluate<Any?>(JS_POLYFILL, filename = "main.js")

            val result = if (raw) {
                quickJs.evaluate<String>(code, filename = "main.js")
            } else {
                quickJs.evaluate<String>(wrapCode(code), filename = "main.js")
            }

            // Run pending timer callbacks (setTimeout/setInterval in code)
            quickJs.evaluate<String>("__pn_run_event_loop()", filename = "main.js")

            return result ?: "undefined"
        } catch (e: UnsatisfiedLinkError) {
            Logger.w("QuickJS native library not loaded, using fallback evaluator", TAG)
            return evaluateSimpleMath(code)
        } catch (e: NoClassDefFoundError) {
            Logger.w("QuickJS library not available, using fallback evaluator", TAG)
            return evaluateSimpleMath(code)
        } finally {
            try {
            quickJs.close()
        } catch (e: UnsatisfiedLinkError) {
            Logger.w("QuickJS native library not loaded, using fallback evaluator", TAG)
            return evaluateSimpleMath(code)
        } catch (e: NoClassDefFoundError) {
            Logger.w("QuickJS library not available, using fallback evaluator", TAG)
            return evaluateSimpleMath(code)
        } }
    }

    /**
     * Register all RaldeNor JS bindings into the QuickJS context.
     *
     * @param kvNamespace The JS KV namespace to scope kv operations to
     */
    private fun registerBindings(quickJs: QuickJs, kvNamespace: String) {
        // === console.log / error / warn ===
        // Routes console output to both Logger and the consoleLogs buffer (shown in task results)
        quickJs.function("__pn_console") { args ->
            val level = (args.getOrNull(0) ?: "log").toString()
            val msg = (args.getOrNull(1) ?: "").toString()
            consoleLogs.add("[$level] $msg")
            when (level) {
                "error" -> Logger.e("JS console.error: $msg", tag = TAG)
                "warn" -> Logger.w("JS console.warn: $msg", tag = TAG)
                else -> Logger.d("JS console.log: $msg", tag = TAG)
            }
            Unit
        }

        // === kv.get / set / delete / list ===
        // Values are stored per-namespace (kv_namespace) for isolation between tasks.
        quickJs.function("__pn_kv_get") { args ->
            val key = (args.getOrNull(0) ?: "").toString()
            jsKvStore.get(kvNamespace, key) ?: ""
        }

        quickJs.function("__pn_kv_set") { args ->
            val key = (args.getOrNull(0) ?: "").toString()
            val value = (args.getOrNull(1) ?: "").toString()
            jsKvStore.set(kvNamespace, key, value)
        }

        quickJs.function("__pn_kv_delete") { args ->
            val key = (args.getOrNull(0) ?: "").toString()
            jsKvStore.delete(kvNamespace, key)
        }

        quickJs.function("__pn_kv_list") { args ->
            val prefix = (args.getOrNull(0) ?: "").toString()
            val keys = jsKvStore.list(kvNamespace, prefix.ifEmpty { null })
            org.json.JSONArray(keys).toString()
        }

        // === fetch (HTTP client with SSRF protection) ===
        // Only HTTP/HTTPS allowed. Private IP ranges (RFC 1918), localhost,
        // loopback and link-local addresses are blocked to prevent SSRF attacks.
        quickJs.function("__pn_fetch") { args ->
            val url = (args.getOrNull(0) ?: "").toString()
            val method = (args.getOrNull(1) ?: "GET").toString()
            val headersJson = (args.getOrNull(2) ?: "{}").toString()
            val body = (args.getOrNull(3) ?: "").toString()
            executeFetch(url, method, headersJson, body)
        }

        // === __pn_now: returns current time in ms since epoch (for setTimeout) ===
        quickJs.function("__pn_now") { _ ->
            System.currentTimeMillis().toDouble()
        }

        // === __pn_sleep: blocks for ms milliseconds (for setTimeout/setInterval) ===
        // Only honored for 1..30000 ms
        quickJs.function("__pn_sleep") { args ->
            val ms = (args.getOrNull(0) as? Number)?.toLong() ?: 0L
            if (ms in 1..30000) {
                Thread.sleep(ms)
            }
            Unit
        }
    }

    /**
     * Execute an HTTP fetch request from JavaScript with SSRF protection.
     * Returns JSON: {"status":200,"statusText":"OK","headers":{...},"body":"..."}
     */
    private fun executeFetch(url: String, method: String, headersJson: String, body: String): String {
        return try {
            // Validate URL
            val parsedUrl = java.net.URL(url)
            val protocol = parsedUrl.protocol.lowercase()
            if (protocol != "http" && protocol != "https") {
                return errorJson("Only HTTP/HTTPS URLs are allowed")
            }

            val host = parsedUrl.host.lowercase()
            if (host == "localhost" || host == "0.0.0.0") {
                return errorJson("Access to localhost is not allowed")
            }

            // Check private IP ranges (SSRF protection)
            try {
                val resolved = java.net.InetAddress.getByName(host)
                val ip = resolved.hostAddress ?: ""
                if (PRIVATE_IP_PREFIXES.any { ip.startsWith(it) } ||
                    resolved.isLoopbackAddress ||
                    resolved.isLinkLocalAddress
                ) {
                    return errorJson("Access to private/local networks is not allowed")
                }
            } catch (_: Exception) {
                // Can't resolve host — allow the request to proceed
                // (network errors will be caught by OkHttp timeouts)
            }

            // Build request headers
            val headers = mutableMapOf<String, String>()
            try {
                val headersObj = org.json.JSONObject(headersJson)
                val iter = headersObj.keys()
                while (iter.hasNext()) {
                    val key = iter.next()
                    headers[key] = headersObj.getString(key)
                }
            } catch (_: Exception) {
                // Invalid headers JSON — proceed with defaults
            }

            // Build request body
            val requestBody = if (method in listOf("POST", "PUT", "PATCH") && body.isNotEmpty()) {
                val mediaType = headers["Content-Type"] ?: "application/json"
                body.toRequestBody(mediaType.toMediaTypeOrNull())
            } else null

            val request = Request.Builder()
                .url(url)
                .method(method, requestBody)
                .headers(headers.toHeaders())
                .build()

            val response = httpClient.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""

            val responseHeaders = org.json.JSONObject()
            for ((name, value) in response.headers) {
                responseHeaders.put(name, value)
            }

            org.json.JSONObject().apply {
                put("status", response.code)
                put("statusText", response.message)
                put("headers", responseHeaders)
                put("body", responseBody)
            }.toString()
        } catch (e: Exception) {
            errorJson("fetch error: ${e.message}")
        }
    }

    private fun errorJson(message: String): String {
        return org.json.JSONObject().apply {
            put("status", 0)
            put("statusText", message)
            put("headers", org.json.JSONObject())
            put("body", "")
        }.toString()
    }

    /**
     * Fallback evaluator for simple mathematical expressions when QuickJS is not available.
     * Supports basic arithmetic: +, -, *, /, parentheses.
     * Tries to extract and evaluate simple math expressions from code.
     */
    private fun evaluateSimpleMath(expression: String): Any {
        // Extract potential mathematical expressions
        val trimmedInput = expression.trim()
        val cleaned = trimmedInput
            .removePrefix("return ")
            .removeSuffix(";")
            .trim()

        try {
            val result = parseAndEvalMath(cleaned)
            // Return as Long if whole number, otherwise Double
            return if (result == result.toLong().toDouble()) {
                result.toLong()
            } else {
                result
            }
        } catch (e: Exception) {
            // If math parsing fails, throw runtime exception
            throw RuntimeException("Cannot evaluate expression without QuickJS library: $cleaned")
        }
    }

    /**
     * Simple recursive descent parser for basic math expressions.
     * Supports: +, -, *, /, parentheses
     */
    private fun parseAndEvalMath(expr: String): Double {
        val tokens = tokenize(expr)
        val parser = MathParser(tokens)
        return parser.parseExpression()
    }

    private fun tokenize(expr: String): List<String> {
        val tokens = mutableListOf<String>()
        var i = 0
        while (i < expr.length) {
            when {
                expr[i].isWhitespace() -> i++
                expr[i].isDigit() || (expr[i] == '.' && i + 1 < expr.length && expr[i + 1].isDigit()) -> {
                    val start = i
                    while (i < expr.length && (expr[i].isDigit() || expr[i] == '.')) i++
                    tokens.add(expr.substring(start, i))
                }
                expr[i] in "+-*/()" -> {
                    tokens.add(expr[i].toString())
                    i++
                }
                else -> throw RuntimeException("Unexpected character: ${expr[i]}")
            }
        }
        return tokens
    }

    private class MathParser(private val tokens: List<String>) {
        private var pos = 0

        fun parseExpression(): Double {
            var result = parseTerm()
            while (pos < tokens.size && tokens[pos] in listOf("+", "-")) {
                val op = tokens[pos++]
                val right = parseTerm()
                result = if (op == "+") result + right else result - right
            }
            return result
        }

        private fun parseTerm(): Double {
            var result = parseFactor()
            while (pos < tokens.size && tokens[pos] in listOf("*", "/")) {
                val op = tokens[pos++]
                val right = parseFactor()
                result = if (op == "*") result * right else result / right
            }
            return result
        }

        private fun parseFactor(): Double {
            if (pos < tokens.size && tokens[pos] == "(") {
                pos++ // consume '('
                val result = parseExpression()
                if (pos < tokens.size && tokens[pos] == ")") {
                    pos++ // consume ')'
                }
                return result
            }
            if (pos < tokens.size && tokens[pos] == "-") {
                pos++
                return -parseFactor()
            }
            val token = tokens[pos++]
            return token.toDouble()
        }
    }

    /**
     * JS polyfill injected before user code. Defines global helpers
     * (`console`, `kv`, `fetch`, `Response`) and timer functions.
     * setInterval is limited to 100 concurrent timers, and the event loop
     * is capped at 100,000 iterations.
     */
    private val JS_POLYFILL = """
var __pn_logs = [];

var console = {
    log: function() {
        var msg = Array.prototype.slice.call(arguments).map(String).join(' ');
        __pn_console('log', msg);
        __pn_logs.push({level:'log', msg:msg});
    },
    error: function() {
        var msg = Array.prototype.slice.call(arguments).map(String).join(' ');
        __pn_console('error', msg);
        __pn_logs.push({level:'error', msg:msg});
    },
    warn: function() {
        var msg = Array.prototype.slice.call(arguments).map(String).join(' ');
        __pn_console('warn', msg);
        __pn_logs.push({level:'warn', msg:msg});
    }
};

var kv = {
    get: function(key) { return __pn_kv_get(String(key)); },
    set: function(key, value) { return __pn_kv_set(String(key), String(value)); },
    delete: function(key) { return __pn_kv_delete(String(key)); },
    list: function(prefix) {
        var result = __pn_kv_list(prefix ? String(prefix) : '');
        try { return JSON.parse(result); } catch(e) { return []; }
    }
};

function fetch(url, options) {
    options = options || {};
    var method = (options.method || 'GET').toUpperCase();
    var headersJson = JSON.stringify(options.headers || {});
    var body = options.body ? String(options.body) : '';
    var resultJson = __pn_fetch(String(url), method, headersJson, body);
    try { return JSON.parse(resultJson); } catch(e) {
        return {status: 0, statusText: 'Parse error', headers: {}, body: resultJson};
    }
}

var __pn_timers = {};
var __pn_timer_id = 0;
var __pn_timer_count = 0;

function setTimeout(fn, ms) {
    ms = Math.max(0, ms || 0);
    var id = ++__pn_timer_id;
    __pn_timers[id] = {
        fn: fn,
        delay: ms,
        repeat: false,
        nextFire: __pn_now() + ms
    };
    __pn_timer_count++;
    return id;
}

function clearTimeout(id) {
    if (__pn_timers[id]) {
        delete __pn_timers[id];
        __pn_timer_count--;
    }
}

function setInterval(fn, ms) {
    ms = Math.max(10, ms || 10);
    if (__pn_timer_count >= 100) {
        console.error('setInterval limit reached (max 100)');
        return -1;
    }
    var id = ++__pn_timer_id;
    __pn_timers[id] = {
        fn: fn,
        delay: ms,
        repeat: true,
        nextFire: __pn_now() + ms
    };
    __pn_timer_count++;
    return id;
}

function clearInterval(id) {
    if (__pn_timers[id]) {
        delete __pn_timers[id];
        __pn_timer_count--;
    }
}

function __pn_run_event_loop() {
    var maxIter = 100000;
    var iter = 0;
    while (iter++ < maxIter) {
        var now = __pn_now();
        var hasMore = false;
        var minWait = 1000;

        for (var id in __pn_timers) {
            var t = __pn_timers[id];
            if (now >= t.nextFire) {
                try {
                    if (typeof t.fn === 'function') t.fn();
                } catch(e) {
                    console.error('Timer callback error: ' + e);
                }
                if (t.repeat) {
                    t.nextFire = now + t.delay;
                    hasMore = true;
                } else {
                    delete __pn_timers[id];
                    __pn_timer_count--;
                }
            } else {
                hasMore = true;
                var wait = t.nextFire - now;
                if (wait < minWait) minWait = wait;
            }
        }

        if (!hasMore) break;

        var sleepMs = Math.min(minWait, 100);
        if (sleepMs > 0) __pn_sleep(sleepMs);
    }
    return 'done';
}

var Response = {
    json: function(data, status) {
        return JSON.stringify({
            __pn_response: true,
            status: status || 200,
            headers: { 'Content-Type': 'application/json' },
            body: typeof data === 'string' ? data : JSON.stringify(data)
        });
    },
    html: function(html, status) {
        return JSON.stringify({
            __pn_response: true,
            status: status || 200,
            headers: { 'Content-Type': 'text/html; charset=utf-8' },
            body: String(html)
        });
    },
    text: function(text, status) {
        return JSON.stringify({
            __pn_response: true,
            status: status || 200,
            headers: { 'Content-Type': 'text/plain; charset=utf-8' },
            body: String(text)
        });
    },
    redirect: function(url, status) {
        return JSON.stringify({
            __pn_response: true,
            status: status || 302,
            headers: { 'Location': String(url), 'Content-Type': 'text/plain' },
            body: 'Redirecting to ' + String(url)
        });
    },
    css: function(css) {
        return JSON.stringify({
            __pn_response: true,
            status: 200,
            headers: { 'Content-Type': 'text/css; charset=utf-8' },
            body: String(css)
        });
    },
    file: function(content, contentType, status) {
        return JSON.stringify({
            __pn_response: true,
            status: status || 200,
            headers: { 'Content-Type': contentType || 'application/octet-stream' },
            body: String(content)
        });
    }
};
""".trimIndent()

    /**
     * Wrap user code so that the last expression's value is returned.
     *
     * Uses an IIFE (Immediately Invoked Function Expression) to enable
     * `return` statements in code. The body is split on `;` to find the
     * last expression, which is then returned.
     */
    private fun wrapCode(code: String): String {
        val trimmed = code.trim()
        if (trimmed.startsWith("return ")) {
            // User explicitly returns
            return "String((function() { $trimmed })())"
        }

        // Find the last non-empty expression
        val expressions = trimmed.removeSuffix(";").trim()
        if (!expressions.contains(";") && !expressions.contains("\n")) {
            // Single expression — wrap directly
            return "String(${expressions})"
        }

        // Multi-statement: find last expression to return
        // Simple heuristic: last line/segment before last `;`
        val statements = trimmed.lines().flatMap { line ->
            line.split(";").map { it.trim() }.filter { it.isNotBlank() }
        }
        if (statements.isEmpty()) return "'undefined'"

        val last = statements.last()
        val body = statements.dropLast(1).joinToString(";\n") + ";"

        return "String((function() {\n$body\nreturn $last;\n})())"
    }
}
