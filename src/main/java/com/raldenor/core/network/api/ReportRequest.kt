package com.raldenor.core.network.api

data class ReportRequest(
    val reason: String,
)
