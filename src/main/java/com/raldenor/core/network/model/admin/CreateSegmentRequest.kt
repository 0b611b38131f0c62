/*
 * Bundles a segment name, an optional description and its rule list. isDynamic defaults to true
 * and is sent as is_dynamic.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class CreateSegmentRequest(
    val name: String,
    val description: String? = null,
    val rules: List<CreateSegmentRuleRequest>,
    @SerializedName("is_dynamic")
    val isDynamic: Boolean = true
)
