/*
 * User actions the task details screen sends: refresh, cancel, retry, or go back.
 */
package com.raldenor.feature.admin.screens

/**
 * Task details screen intents.
 */
sealed class TaskDetailsIntent {
    data object Refresh : TaskDetailsIntent()
    data object Cancel : TaskDetailsIntent()
    data object Retry : TaskDetailsIntent()
    data object GoBack : TaskDetailsIntent()
}
