/*
 * Task creation body; requirements default to null and priority defaults to 5.
 */
package com.raldenor.core.network.model.request

data class CreateTaskRequest(
    val type: String,
    val payload: Map<String, Any>,
    val requirements: TaskRequirementsRequest? = null,
    val priority: Int = 5
)
