/*
 * Reply to updateNodeMode; mode is nullable, so a missing value stays null.
 */
package com.raldenor.core.network.api

data class NodeUpdateModeResponse(
    val mode: String?
)
