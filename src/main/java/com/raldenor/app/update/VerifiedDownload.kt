/*
 * An outcome that carries either a ready file, or a failure category with detail text.
 */
package com.raldenor.app.update

import java.io.File

sealed interface VerifiedDownload {
    data class Ready(val file: File) : VerifiedDownload
    data class Failed(val reason: UpdateFailure, val detail: String) : VerifiedDownload
}
