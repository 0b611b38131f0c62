package com.raldenor.feature.settings

/**
 * Downloads the update APK at [url] and starts its installation.
 */
interface UpdateDownloadHandler {
    /**
     * expectedSizeBytes may be null; url and versionName are always required.
     */
    fun downloadAndInstall(url: String, versionName: String, expectedSizeBytes: Long?)
}
