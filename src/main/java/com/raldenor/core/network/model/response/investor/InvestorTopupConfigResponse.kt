/*
 * Holds the top-up settings parsed by Gson: a hot wallet address, a network that defaults to BSC,
 * and the token configs.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class InvestorTopupConfigResponse(
    @SerializedName("hot_wallet_address") val hotWalletAddress: String = "",
    @SerializedName("network") val network: String = "BSC",
    @SerializedName("tokens") val tokens: List<TopupTokenConfig> = emptyList()
)
