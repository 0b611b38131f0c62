/*
 * Holds what the task details screen shows: whether it is loading, whether an action is running,
 * the task and an error message.
 */
package com.raldenor.feature.admin.screens

import com.raldenor.domain.server.model.AdminTask

data class TaskDetailsState(
    val isLoading: Boolean = true,
    val isActionLoading: Boolean = false,
    val task: AdminTask? = null,
    val error: String? = null,
)
