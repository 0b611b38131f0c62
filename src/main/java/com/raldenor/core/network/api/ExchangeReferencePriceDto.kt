/*
 * Carries three nullable string mantissas, one integer scale and a version number, all defaulting
 * to null.
 */
package com.raldenor.core.network.api

data class ExchangeReferencePriceDto(
    val mantissa: String? = null,
    val lower_mantissa: String? = null,
    val upper_mantissa: String? = null,
    val scale: Int? = null,
    val version: Long? = null,
)
