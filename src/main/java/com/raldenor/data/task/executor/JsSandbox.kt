package com.raldenor.data.task.executor

import com.raldenor.core.common.util.Logger

/**
 * Validates JavaScript code for safety before sandboxed execution.
 * Blocks module imports, process and runtime APIs, prototype and
 * constructor tricks, dynamic function creation, and crypto mining patterns.
 */
object JsSandbox {

    private const val TAG = "JsSandbox"

    /** Default execution timeout in milliseconds */
    const val DEFAULT_TIMEOUT_MS = 30_000L

    /** Maximum execution timeout in milliseconds */
    const val MAX_TIMEOUT_MS = 120_000L

    /** Persistent timeout in milliseconds */
    const val PERSISTENT_TIMEOUT_MS = 300_000L

    /** Default memory limit in bytes */
    const val DEFAULT_MEMORY_LIMIT_BYTES = 16L * 1024 * 1024 // 16 MB

    /** Maximum memory limit in bytes */
    const val MAX_MEMORY_LIMIT_BYTES = 64L * 1024 * 1024 // 64 MB

    /** Maximum code size in characters (500 KB) */
    const val MAX_CODE_SIZE = 500 * 1024

    /** Maximum output size in characters (1 MB) */
    const val MAX_OUTPUT_SIZE = 1024 * 1024

    /** Maximum setInterval count */
    const val MAX_INTERVAL_COUNT = 100

    /** Minimum setInterval delay in milliseconds */
    const val MIN_INTERVAL_DELAY_MS = 10

    /** Maximum event loop iterations */
    const val MAX_EVENT_LOOP_ITERATIONS = 100_000

    // --- Forbidden patterns ---

    private val FORBIDDEN_PATTERNS = listOf(
        "require(" to "Module imports are not allowed",
        "import " to "ES imports are not allowed in sandbox",
        "process." to "Process access is not allowed",
        "globalThis.process" to "Process access is not allowed",
        "Deno." to "Deno APIs are not allowed",
        "Bun." to "Bun APIs are not allowed",
        "__proto__" to "Prototype access is not allowed",
        "constructor.constructor" to "Constructor chain access is not allowed",
        "Function(" to "Dynamic function creation is not allowed",
        "new Function" to "Dynamic function creation is not allowed",
    )

    private val FORBIDDEN_REGEXES = listOf(
        Regex("""\brequire\s*\(""") to "Module imports are not allowed",
        Regex("""\bimport\s*\(""") to "ES imports are not allowed in sandbox",
        Regex("""\bprocess\s*[.\[]""") to "Process access is not allowed",
        Regex("""\bFunction\s*\(""") to "Dynamic function creation is not allowed",
        Regex("""\beval\s*\(""") to "Dynamic code evaluation is not allowed",
    )

    private val MINING_PATTERNS = listOf(
        "CryptoNight",
        "hashrate",
        "stratum+tcp",
        "stratum+ssl",
        "mining_pool",
        "coinhive",
        "cryptoloot",
    )

    data class ValidationResult(
        val valid: Boolean,
        val reason: String? = null,
    )

    /**
     * Validate code before execution.
     * Returns a ValidationResult indicating whether the code is safe to run.
     */
    fun validateCode(code: String): ValidationResult {
        // Check size
        if (code.length > MAX_CODE_SIZE) {
            return ValidationResult(
                valid = false,
                reason = "Code exceeds maximum size of ${MAX_CODE_SIZE / 1024} KB",
            )
        }

        if (code.isBlank()) {
            return ValidationResult(valid = false, reason = "Code is empty")
        }

        // Check forbidden patterns
        for ((pattern, reason) in FORBIDDEN_PATTERNS) {
            if (code.contains(pattern)) {
                Logger.w("Blocked JS code containing forbidden pattern: $pattern", TAG)
                return ValidationResult(valid = false, reason = reason)
            }
        }
        for ((regex, reason) in FORBIDDEN_REGEXES) {
            if (regex.containsMatchIn(code)) {
                Logger.w("Blocked JS code containing forbidden pattern: ${regex.pattern}", TAG)
                return ValidationResult(valid = false, reason = reason)
            }
        }

        // Check mining patterns (case-insensitive)
        val codeLower = code.lowercase()
        for (pattern in MINING_PATTERNS) {
            if (codeLower.contains(pattern.lowercase())) {
                Logger.w("Blocked potential crypto mining code: $pattern", TAG)
                return ValidationResult(
                    valid = false,
                    reason = "Suspected crypto mining code is not allowed",
                )
            }
        }

        return ValidationResult(valid = true)
    }

    /**
     * Enforce timeout limits on a requested timeout value.
     * Clamps the value to [100, MAX_TIMEOUT_MS] and applies defaults when null.
     */
    fun sanitizeTimeout(timeoutMs: Long?): Long {
        if (timeoutMs == null) return DEFAULT_TIMEOUT_MS
        return timeoutMs.coerceIn(100, MAX_TIMEOUT_MS)
    }

    /**
     * Enforce memory limits on a requested memory value.
     */
    fun sanitizeMemoryLimit(memoryBytes: Long?): Long {
        if (memoryBytes == null) return DEFAULT_MEMORY_LIMIT_BYTES
        return memoryBytes.coerceIn(1024 * 1024, MAX_MEMORY_LIMIT_BYTES)
    }

    /**
     * Truncate output if it exceeds the maximum allowed size.
     */
    fun truncateOutput(output: String): String {
        return if (output.length > MAX_OUTPUT_SIZE) {
            output.take(MAX_OUTPUT_SIZE) + "... [truncated]"
        } else {
            output
        }
    }
}
