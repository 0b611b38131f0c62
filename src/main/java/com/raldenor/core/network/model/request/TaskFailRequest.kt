package com.raldenor.core.network.model.request

data class TaskFailRequest(
    val error: String,
)
