package com.raldenor.core.network.model.request

data class TwoFactorVerifyRequest(
    val code: String,
)
