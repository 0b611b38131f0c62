/*
 * Passes the bearer and remove-liquidity request straight to ammApi.removeLiquidity and returns
 * its result unchanged.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.network.api.AmmRemoveLiquidityRequest

private suspend fun WalletViewModel.removeLiquidityCall(
    bearer: String,
    request: AmmRemoveLiquidityRequest,
) = ammApi.removeLiquidity(bearer, request)
