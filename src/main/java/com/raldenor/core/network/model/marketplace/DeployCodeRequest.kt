package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

// --- Deploy Code ---

data class DeployCodeRequest(
    val code: String,
    val mode: String? = null,
    val language: String? = null,
    val packages: List<String>? = null,
    val entrypoint: String? = null,
    @SerializedName("vm_port") val vmPort: Int? = null
)
