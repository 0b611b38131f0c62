package com.raldenor.core.common.util

/**
 * Wrapper around android.util.Log that fails silently wherever
 * android.util.Log throws, such as unit test environments where it is not mocked.
 */
object Logger {
    private const val TAG = "RaldeNor"

    fun d(message: String, tag: String = TAG) =
        safeLog { android.util.Log.d(tag, message) }

    fun i(message: String, tag: String = TAG) =
        safeLog { android.util.Log.i(tag, message) }

    fun w(message: String, tag: String = TAG) =
        safeLog { android.util.Log.w(tag, message) }

    /**
     * Chooses the overload without a throwable when none is given, instead of passing null.
     */
    fun e(message: String, throwable: Throwable? = null, tag: String = TAG) {
        try {
            if (throwable != null) android.util.Log.e(tag, message, throwable)
            else android.util.Log.e(tag, message)
        } catch (_: Throwable) {
            // android.util.Log not available in unit test environment
        }
    }

    /**
     * Returns the Int from android.util.Log so d, i and w keep its signature; 0 is returned when
     * logging throws.
     */
    private inline fun safeLog(block: () -> Int): Int =
        try { block() } catch (_: Throwable) { 0 }
}
