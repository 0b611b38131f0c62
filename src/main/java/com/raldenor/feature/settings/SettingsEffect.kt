/*
 * Sealed set of settings effects, so a when over SettingsEffect can be exhaustive; each variant
 * carries only its own payload.
 */
package com.raldenor.feature.settings

import android.content.Intent

sealed class SettingsEffect {
    data class CopyToClipboard(val text: String) : SettingsEffect()
    /**
     * expectedSizeBytes stays null unless a size is passed.
     */
    data class OpenDownloadUrl(val url: String, val expectedSizeBytes: Long? = null) : SettingsEffect()
    data class LaunchIntent(val intent: Intent) : SettingsEffect()
    data class ShowSnackbar(val messageRes: Int, val args: List<Any> = emptyList()) : SettingsEffect()
    data object RecreateActivity : SettingsEffect()
    data object NavigateToLogin : SettingsEffect()
}
