package com.raldenor.core.network.model.admin

// ─── Admin Task list / detail ─────────────────────────────────────────────────

data class TasksListResponse(
    val tasks: List<AdminTaskDto>,
    val total: Long,
    val limit: Int,
    val offset: Int
)
