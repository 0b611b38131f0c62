/*
 * Pairs a BigDecimal amount with a quote code string.
 */
package com.raldenor.core.data.repository

import java.math.BigDecimal

data class ExchangePreviewNotional(val amount: BigDecimal, val quoteCode: String)
