/*
 * One-off events for the personal server screen: error or success messages, clipboard copies, and
 * a battery-optimization exemption request.
 */
package com.raldenor.feature.personalserver

sealed class PersonalServerEffect {
    data class ShowError(val message: String) : PersonalServerEffect()
    data class ShowSuccess(val message: String) : PersonalServerEffect()
    data class CopyToClipboard(val text: String) : PersonalServerEffect()
    data object RequestDisableBatteryOptimization : PersonalServerEffect()
}
