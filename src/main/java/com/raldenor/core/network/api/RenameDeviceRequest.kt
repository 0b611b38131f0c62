package com.raldenor.core.network.api

data class RenameDeviceRequest(
    val name: String,
)
