/*
 * One-shot events for the task details screen: navigate back, or show an error or success message.
 */
package com.raldenor.feature.admin.screens

/**
 * Task details screen effects.
 */
sealed class TaskDetailsEffect {
    data object NavigateBack : TaskDetailsEffect()
    data class ShowError(val message: String) : TaskDetailsEffect()
    data class ShowSuccess(val message: String) : TaskDetailsEffect()
}
