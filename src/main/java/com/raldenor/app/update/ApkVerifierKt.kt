@file:JvmName("ApkVerifierKt")

package com.raldenor.app.update

import java.io.File

/**
 * Runs [download] + [verify] with a bounded retry policy.
 *
 * - [DownloadAttempt.NotDownloaded] ends the run at once with its reason and
 *   detail.
 * - [ApkVerifier.Verdict.Rejected] always discards the file ([discard]). With
 *   [ApkVerifier.Verdict.Rejected.retryable] the download is redone, up to
 *   [maxAttempts] (at least one); then the last failure is returned.
 * - [ApkVerifier.Verdict.Rejected] with retryable=false is terminal immediately.
 */
suspend fun downloadVerified(
    maxAttempts: Int,
    download: suspend (attempt: Int) -> DownloadAttempt, // 1-based
    verify: suspend (File) -> ApkVerifier.Verdict,
    discard: (File) -> Unit = { it.delete() },
    warn: (String) -> Unit = {},
): VerifiedDownload {
    val attempts = maxAttempts.coerceAtLeast(1)
    var lastFailure: VerifiedDownload.Failed = VerifiedDownload.Failed(UpdateFailure.NETWORK, "no attempt")
    for (attempt in 1..attempts) {
        val outcome = download(attempt)
        val file = when (outcome) {
            is DownloadAttempt.Downloaded -> outcome.file
            is DownloadAttempt.NotDownloaded ->
                return VerifiedDownload.Failed(outcome.reason, outcome.detail)
        }
        when (val verdict = verify(file)) {
            ApkVerifier.Verdict.Ok -> return VerifiedDownload.Ready(file)
            is ApkVerifier.Verdict.Rejected -> {
                discard(file)
                lastFailure = VerifiedDownload.Failed(
                    verdict.reason,
                    "attempt $attempt/$attempts: ${verdict.detail}",
                )
                if (!verdict.retryable) return lastFailure
                // The rejected file was discarded; with attempts remaining the
                // download is redone.
                warn("APK update rejected, ${lastFailure.detail}")
            }
        }
    }
    return lastFailure
}
