/*
 * Holds integer status and reason codes together with the number of bytes received so far and the
 * total expected.
 */
package com.raldenor.app.update

data class DownloadSnapshot(
    val status: Int,
    val reason: Int,
    val bytesSoFar: Long,
    val bytesTotal: Long,
)
