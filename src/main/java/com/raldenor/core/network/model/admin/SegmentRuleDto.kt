/*
 * One segment rule. Gson picks value's runtime type from the JSON, so JSON numbers arrive as
 * Double.
 */
package com.raldenor.core.network.model.admin

data class SegmentRuleDto(
    val field: String,
    val operator: String,
    val value: Any,
)
