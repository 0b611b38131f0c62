/*
 * Wraps a list of DM requests under a top-level requests key.
 */
package com.raldenor.core.network.api

data class DmRequestListResponse(
    val requests: List<DmRequestDto>,
)
