/*
 * Models a download as one of four states: idle, downloading with an integer progress, completed
 * with a Uri, or failed with a failure category and detail text.
 */
package com.raldenor.app.update

import android.net.Uri

sealed class DownloadState {
    object Idle : DownloadState()
    data class Downloading(val progress: Int) : DownloadState()
    data class Completed(val uri: Uri) : DownloadState()
    data class Failed(val reason: UpdateFailure, val detail: String) : DownloadState()
}
