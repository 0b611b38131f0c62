/*
 * The outcome of a download attempt: either the downloaded file, or a failure category with detail
 * text.
 */
package com.raldenor.app.update

import java.io.File

sealed interface DownloadAttempt {
    data class Downloaded(val file: File) : DownloadAttempt
    data class NotDownloaded(val reason: UpdateFailure, val detail: String) : DownloadAttempt
}
