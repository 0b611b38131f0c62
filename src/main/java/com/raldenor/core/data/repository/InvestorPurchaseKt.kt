/*
 * Turns a nullable server preview into a BuyPositionPreview with no null fields: missing amounts
 * become empty strings, and missing flags become false. The gas fields are blanked when PNODE gas
 * is off. The payment currency is the server's value when it is non-blank, else the caller's
 * argument.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.network.model.response.investor.BuyPositionPreviewResponse

internal fun BuyPositionPreviewResponse.toDomain(
    sharePercent: Double,
    durationYears: Int,
    paymentCurrency: String,
): BuyPositionPreview {
    // Nullable Booleans count only when explicitly true, so null means no gas and no permission.
    val hasPnodeGas = pnodeGasEnabled == true
    val allowed = canPurchase == true
    // canPurchase needs the server's true plus a non-blank paymentAmount and, with gas on, a
    // non-blank pnodeGasAmountBase; for example, true with a null paymentAmount gives false. A
    // server blockingReason wins; otherwise an allowed preview gets "" and a refused one gets
    // "preview_incomplete".
    val preview = BuyPositionPreview(
        sharePercent = sharePercent,
        durationYears = durationYears,
        paymentCurrency = this.paymentCurrency?.takeIf { it.isNotBlank() } ?: paymentCurrency,
        costUsd = costUsd.orEmpty(),
        minInvestmentUsd = minInvestmentUsd.orEmpty(),
        paymentAmount = paymentAmount.orEmpty(),
        paymentAvailable = paymentAvailable.orEmpty(),
        paymentSufficient = paymentSufficient == true,
        allocationAvailablePercent = allocationAvailablePercent.orEmpty(),
        gasEnabled = hasPnodeGas,
        gasAssetCode = if (hasPnodeGas) pnodeGasAssetCode.orEmpty().ifBlank { "PNODE" } else "",
        gasAmount = if (hasPnodeGas) pnodeGasAmount.orEmpty() else "",
        gasAmountBase = if (hasPnodeGas) pnodeGasAmountBase.orEmpty() else "",
        gasAvailable = if (hasPnodeGas) pnodeGasAvailable.orEmpty() else "",
        gasSufficient = !hasPnodeGas || pnodeGasSufficient == true,
        canPurchase = allowed && paymentAmount.isNullOrBlank().not() &&
            (!hasPnodeGas || pnodeGasAmountBase.isNullOrBlank().not()),
        blockingReason = blockingReason.orEmpty().ifBlank { if (allowed) "" else "preview_incomplete" },
    )
    return preview
}
