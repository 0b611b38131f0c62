/*
 * Request body changing a balance by an integer delta, with a reason.
 */
package com.raldenor.core.network.model.admin

data class BalanceRequest(
    val delta: Int,
    val reason: String
)
