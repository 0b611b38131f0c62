/*
 * Holds one earning entry; its amount is read through StringOrDoubleAdapter rather than Gson's
 * default number handling.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.JsonAdapter
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

data class ProviderTypeEarning(
    val type: String,
    @JsonAdapter(StringOrDoubleAdapter::class) val amount: Double
)
