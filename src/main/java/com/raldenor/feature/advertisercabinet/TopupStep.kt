/*
 * Four top-up steps; ordinal order follows declaration, from METHOD through STATUS.
 */
package com.raldenor.feature.advertisercabinet

enum class TopupStep {
    METHOD,
    AMOUNT,
    WALLET,
    STATUS,
}
