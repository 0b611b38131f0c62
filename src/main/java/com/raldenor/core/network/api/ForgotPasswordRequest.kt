package com.raldenor.core.network.api

data class ForgotPasswordRequest(
    val email: String,
)
