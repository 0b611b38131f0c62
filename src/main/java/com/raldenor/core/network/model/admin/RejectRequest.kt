package com.raldenor.core.network.model.admin

data class RejectRequest(
    val reason: String,
)
