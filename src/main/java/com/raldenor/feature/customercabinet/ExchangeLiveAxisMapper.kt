/*
 * Wraps qualifiedExchangeLiveAxis as a function object that maps an ExchangeMarket to an optional
 * live axis.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ExchangeMarket

internal object ExchangeLiveAxisMapper : (ExchangeMarket) -> ExchangeLiveAxis? {
    override fun invoke(market: ExchangeMarket): ExchangeLiveAxis? =
        qualifiedExchangeLiveAxis(market)
}
