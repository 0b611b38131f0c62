/*
 * One day of the mining trend; amount is read through StringOrDoubleAdapter into Double.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.JsonAdapter
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

data class ProviderDailyEarning(
    val date: String,
    @JsonAdapter(StringOrDoubleAdapter::class) val amount: Double
)
