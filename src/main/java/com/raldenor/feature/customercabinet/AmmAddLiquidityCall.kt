/*
 * Passes the bearer and add-liquidity request straight to ammApi.addLiquidity and returns its
 * result.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.network.api.AmmAddLiquidityRequest

private suspend fun WalletViewModel.addLiquidityCall(
    bearer: String,
    request: AmmAddLiquidityRequest,
) = ammApi.addLiquidity(bearer, request)
