package com.raldenor.core.network.model.request

import com.google.gson.annotations.SerializedName

data class ExchangeInstallTokenRequest(
    @SerializedName("install_token") val installToken: String,
)
