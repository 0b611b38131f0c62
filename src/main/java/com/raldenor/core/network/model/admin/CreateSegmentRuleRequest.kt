/*
 * Pairs a field and an operator with an untyped value, which Gson serializes by its runtime type.
 */
package com.raldenor.core.network.model.admin

data class CreateSegmentRuleRequest(
    val field: String,
    val operator: SegmentOperator,
    val value: Any
)
