package com.raldenor.app.update

import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Decides whether a downloaded APK matches the published asset, in two layers:
 *
 * 1. **Length** — the file's on-disk size must equal the caller-supplied size
 *    when one is known, else the length reported by the HEAD `Content-Length`.
 * 2. **SHA-256** — when the HEAD response carries an `ETag` of the shape
 *    `"sha256-<64 hex chars>"`, the file is hashed and must match; a mismatch
 *    is [UpdateFailure.INTEGRITY].
 *
 * Without a sha256 ETag, verification degrades to length-only and reports this
 * through `warn`. HEAD failures are reported through `warn` as well and fall
 * back to whatever size is known.
 */
class ApkVerifier(
    private val client: OkHttpClient,
    // Dispatcher the HEAD request and the hashing run on.
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    // Sink for diagnostics about degraded verification.
    private val warn: (String) -> Unit = {},
) {

    sealed interface Verdict {
        data object Ok : Verdict
        /**
         * [retryable] tells the caller whether a fresh download may pass where
         * this one failed.
         */
        data class Rejected(
            val reason: UpdateFailure,
            val detail: String,
            val retryable: Boolean,
        ) : Verdict
    }

    /**
     * Checks [file], downloaded from [url], against [expectedSizeBytes] and the
     * HEAD response for [url].
     */
    suspend fun verify(
        file: File,
        url: String,
        expectedSizeBytes: Long?,
    ): Verdict = withContext(ioDispatcher) {
        val head = head(url)
        // A positive caller-supplied size is trusted over HEAD's Content-Length.
        val expectedLength = expectedSizeBytes?.takeIf { it > 0 } ?: head?.contentLength
        val expectedSha256 = parseSha256Etag(head?.etag)
        if (expectedLength == null && expectedSha256 == null) {
            // Neither a size nor a hashable ETag: nothing to verify against.
            return@withContext Verdict.Rejected(
                UpdateFailure.SERVER,
                "no size and no sha256 ETag to verify against",
                retryable = false,
            )
        }

        val actualLength = file.length()
        // Layer 1: the on-disk length must equal the expected size before a
        // hash is even attempted.
        if (expectedLength != null && actualLength != expectedLength) {
            return@withContext Verdict.Rejected(
                UpdateFailure.INTEGRITY,
                "length $actualLength != expected $expectedLength",
                retryable = true,
            )
        }
        if (expectedSha256 != null) {
            val actualSha256 = try {
                sha256Hex(file)
            } catch (failure: IOException) {
                // The downloaded file cannot be read back; only the exception
                // class goes into the detail, not its message.
                return@withContext Verdict.Rejected(
                    UpdateFailure.NETWORK,
                    "cannot read downloaded file: ${failure.javaClass.simpleName}",
                    retryable = false,
                )
            } catch (failure: SecurityException) {
                // Same handling as an unreadable file.
                return@withContext Verdict.Rejected(
                    UpdateFailure.NETWORK,
                    "cannot read downloaded file: ${failure.javaClass.simpleName}",
                    retryable = false,
                )
            }
            if (actualSha256 != expectedSha256) {
                return@withContext Verdict.Rejected(
                    UpdateFailure.INTEGRITY,
                    "sha256 mismatch",
                    retryable = true,
                )
            }
        } else {
            // No usable sha256 ETag (absent, or not the recognized shape):
            // warned, and the download passes on length-only verification.
            warn(
                "APK update: no sha256 ETag (${head?.etag ?: "HEAD unavailable"}); " +
                    "verified by length only",
            )
        }
        Verdict.Ok
    }

    /** Null when HEAD could not be sent, failed, or was not successful — each case is warned. */
    private fun head(url: String): HeadInfo? {
        // Built inside the try: a malformed URL throws IllegalArgumentException.
        val request = try {
            Request.Builder()
                .url(url)
                .head()
                // Content-Length must describe the raw file, not a
                // transparently decoded body.
                .header("Accept-Encoding", "identity")
                .build()
        } catch (failure: IllegalArgumentException) {
            warn("APK update: bad download URL for HEAD: ${failure.message}")
            return null
        }
        return try {
            client.newCall(request).execute().use { response ->
                // A non-2xx HEAD is warned, not fatal: verification falls back
                // to length-only.
                if (!response.isSuccessful) {
                    warn("APK update: HEAD returned HTTP ${response.code}; verifying by length only")
                    null
                } else HeadInfo(
                    etag = response.header("ETag")?.trim(),
                    // Blank, unparseable or non-positive Content-Length means
                    // "unknown", same as no header.
                    contentLength = response.header("Content-Length")?.trim()?.toLongOrNull()?.takeIf { it > 0 },
                )
            }
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Exception) { // network or TLS failure against the host
            warn("APK update: HEAD failed (${failure.javaClass.simpleName}); verifying by length only")
            null
        }
    }

    private data class HeadInfo(val etag: String?, val contentLength: Long?)

    companion object {
        private val SHA256_ETAG = Regex("""^"sha256-([0-9a-fA-F]{64})"$""")

        /**
         * Lowercase hex SHA-256 from an ETag of the shape `"sha256-<64 hex>"`,
         * or null when the ETag is absent or shaped differently.
         */
        fun parseSha256Etag(etag: String?): String? =
            etag?.trim()?.let { SHA256_ETAG.matchEntire(it) }?.groupValues?.get(1)?.lowercase()

        /** Streams [file] through SHA-256 instead of reading it whole. */
        fun sha256Hex(file: File): String {
            val digest = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            return digest.digest().joinToString("") { "%02x".format(it) }
        }
    }
}
