/*
 * Wraps the single AdminTaskDetailDto found under the JSON key task.
 */
package com.raldenor.core.network.model.admin

data class TaskDetailResponse(val task: AdminTaskDetailDto)
