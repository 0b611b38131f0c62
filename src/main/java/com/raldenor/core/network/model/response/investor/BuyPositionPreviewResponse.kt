/*
 * Holds the server's pre-purchase check for buying a position, deserialized by Gson from
 * snake_case JSON keys. It carries the quoted cost, payment, allocation and gas figures, each
 * paired with a Boolean sufficiency flag. It also carries an overall can_purchase verdict with an
 * optional blocking reason. Amounts and percentages stay strings and are not parsed here.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use. Keys
 * missing from the JSON then leave their properties null. Callers must therefore treat each flag,
 * including canPurchase, as possibly null rather than false.
 */
data class BuyPositionPreviewResponse(
    @SerializedName("share_percent") val sharePercent: String? = null,
    @SerializedName("duration_years") val durationYears: Int? = null,
    @SerializedName("cost_usd") val costUsd: String? = null,
    @SerializedName("min_investment_usd") val minInvestmentUsd: String? = null,
    @SerializedName("payment_currency") val paymentCurrency: String? = null,
    @SerializedName("payment_amount") val paymentAmount: String? = null,
    @SerializedName("payment_available") val paymentAvailable: String? = null,
    @SerializedName("payment_sufficient") val paymentSufficient: Boolean? = null,
    @SerializedName("allocation_available_percent")
    val allocationAvailablePercent: String? = null,
    @SerializedName("allocation_sufficient") val allocationSufficient: Boolean? = null,
    @SerializedName("meets_minimum") val meetsMinimum: Boolean? = null,
    @SerializedName("pnode_gas_enabled") val pnodeGasEnabled: Boolean? = null,
    @SerializedName("pnode_gas_asset_code") val pnodeGasAssetCode: String? = null,
    @SerializedName("pnode_gas_amount") val pnodeGasAmount: String? = null,
    @SerializedName("pnode_gas_amount_base") val pnodeGasAmountBase: String? = null,
    @SerializedName("pnode_gas_available") val pnodeGasAvailable: String? = null,
    @SerializedName("pnode_gas_sufficient") val pnodeGasSufficient: Boolean? = null,
    @SerializedName("can_purchase") val canPurchase: Boolean? = null,
    @SerializedName("blocking_reason") val blockingReason: String? = null,
)
