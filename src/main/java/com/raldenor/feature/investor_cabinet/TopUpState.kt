package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.TopupTokenConfig

/**
 * Full state of the top-up / claim flow.
 */
data class TopUpState(
    val step: TopUpStep = TopUpStep.SELECT,
    val tokens: List<TopupTokenConfig> = emptyList(),
    val hotWalletAddress: String = "",
    val selectedToken: TopupTokenConfig? = null,
    val txHashText: String = "",
    val isLoading: Boolean = true,
    val isClaiming: Boolean = false,
    val error: String? = null,
    val creditedAmount: String = "",
    val creditedCurrency: String = "",
) {
    /** A well-formed transaction hash: `0x` followed by 64 hex digits. */
    val isTxHashValid: Boolean
        get() = txHashText.let { tx ->
            tx.startsWith("0x") &&
                tx.length == 66 &&
                tx.drop(2).all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
        }
}
