package com.raldenor.core.network.api

data class PairConfirmRequest(
    val code: String,
)
