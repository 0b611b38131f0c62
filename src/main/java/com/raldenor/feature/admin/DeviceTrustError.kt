/*
 * Closed failure set: a missing password singleton, or an API error with a message.
 */
package com.raldenor.feature.admin

sealed class DeviceTrustError {
    data object MissingPassword : DeviceTrustError()
    data class Api(val message: String) : DeviceTrustError()
}
