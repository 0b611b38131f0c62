/*
 * Wraps a single AdminNodeDetailDto under the JSON key "node".
 */
package com.raldenor.core.network.model.admin

data class NodeDetailResponse(
    val node: AdminNodeDetailDto,
)
