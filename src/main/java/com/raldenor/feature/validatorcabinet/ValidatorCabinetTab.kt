/*
 * Lists the cabinet's six tabs; ordinals follow declaration order, starting with OVERVIEW.
 */
package com.raldenor.feature.validatorcabinet

enum class ValidatorCabinetTab {
    OVERVIEW,
    TRANSACTIONS,
    STORAGE,
    EARNINGS,
    NETWORK,
    HOW_IT_WORKS;
}
