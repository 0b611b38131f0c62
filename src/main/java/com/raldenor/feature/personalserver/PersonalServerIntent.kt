/*
 * User actions on the personal server screen: toggling the server on or off, refreshing stats,
 * generating credentials, and copying the address, API key or node ID.
 */
package com.raldenor.feature.personalserver

sealed class PersonalServerIntent {
    data object ToggleServer : PersonalServerIntent()
    data object RefreshStats : PersonalServerIntent()
    data object CopyServerAddress : PersonalServerIntent()
    data object GenerateServerCredentials : PersonalServerIntent()
    data object CopyApiKey : PersonalServerIntent()
    data object CopyNodeId : PersonalServerIntent()
}
