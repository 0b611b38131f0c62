/*
 * Purchase refusal error carrying a code and optional gas amount and asset.
 */
package com.raldenor.core.data.repository

class InvestorPurchaseRefusedException(
    val code: String,
    message: String,
    val gasRequiredAmount: String = "",
    val gasAssetCode: String = "",
) : Exception(message)
