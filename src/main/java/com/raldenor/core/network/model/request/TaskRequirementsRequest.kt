/*
 * Holds optional minimum RAM, minimum storage and country code, each null unless given.
 */
package com.raldenor.core.network.model.request

data class TaskRequirementsRequest(
    val min_ram_mb: Int? = null,
    val min_storage_gb: Int? = null,
    val country_code: String? = null,
)
