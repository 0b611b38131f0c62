/*
 * Wraps the node list under the key nodes; the list is nullable, so callers must handle its
 * absence.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

data class ValidatorNodesResponse(
    @SerializedName("nodes") val nodes: List<ValidatorNodeResponse>?,
)
