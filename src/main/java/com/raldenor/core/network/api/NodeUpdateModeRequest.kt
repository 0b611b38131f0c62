/*
 * Body for updateNodeMode, sent under the JSON key mode.
 */
package com.raldenor.core.network.api

data class NodeUpdateModeRequest(
    val mode: String
)
