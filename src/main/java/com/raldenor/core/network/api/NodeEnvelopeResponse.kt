/*
 * Wraps the node that registerNode and getNodeStats return under the key node.
 */
package com.raldenor.core.network.api

import com.raldenor.core.network.model.response.NodeResponse

data class NodeEnvelopeResponse(
    val node: NodeResponse
)
