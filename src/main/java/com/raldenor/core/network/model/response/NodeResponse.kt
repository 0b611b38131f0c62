package com.raldenor.core.network.model.response

data class NodeResponse(
    val id: String,
)
