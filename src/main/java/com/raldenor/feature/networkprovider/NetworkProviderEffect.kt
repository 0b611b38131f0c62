/*
 * Defines a closed set of effects: three kinds carry a message, and SpeedTestCompleted carries no
 * data.
 */
package com.raldenor.feature.networkprovider

sealed class NetworkProviderEffect {
    data class ShowError(val message: String) : NetworkProviderEffect()
    data class ShowSuccess(val message: String) : NetworkProviderEffect()
    data class ShowWarning(val message: String) : NetworkProviderEffect()
    data object SpeedTestCompleted : NetworkProviderEffect()
}
