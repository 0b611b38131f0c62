/*
 * One-off screen outcomes: an error or success message, or navigating back.
 */
package com.raldenor.feature.admin.screens

sealed class NodeDetailsEffect {
    data class ShowError(val message: String) : NodeDetailsEffect()
    data class ShowSuccess(val message: String) : NodeDetailsEffect()
    data object NavigateBack : NodeDetailsEffect()
}
