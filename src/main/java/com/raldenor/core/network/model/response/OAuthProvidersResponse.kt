package com.raldenor.core.network.model.response

data class OAuthProvidersResponse(
    val providers: List<String>,
)
