package com.raldenor.core.network.model.admin

data class ReverseRequest(
    val reason: String,
)
