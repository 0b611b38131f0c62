/*
 * Operators a segment rule can use. Gson writes and reads each constant as the short token in its
 * SerializedName, such as gte for GREATER_THAN_OR_EQUALS.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * A constant can be renamed without changing the JSON while its SerializedName stays the same.
 * Gson turns an unknown token into null, not an error.
 */
enum class SegmentOperator {
    @SerializedName("eq") EQUALS,
    @SerializedName("neq") NOT_EQUALS,
    @SerializedName("gt") GREATER_THAN,
    @SerializedName("gte") GREATER_THAN_OR_EQUALS,
    @SerializedName("lt") LESS_THAN,
    @SerializedName("lte") LESS_THAN_OR_EQUALS,
    @SerializedName("in") IN,
    @SerializedName("not_in") NOT_IN,
    @SerializedName("contains") CONTAINS,
    @SerializedName("not_contains") NOT_CONTAINS,
    @SerializedName("is_null") IS_NULL,
    @SerializedName("is_not_null") IS_NOT_NULL,
    @SerializedName("between") BETWEEN,
}
