/*
 * Holds one arbitrage opportunity overlay from the network API: eligibility and blocking state,
 * deployable and net amounts, gas needs, caps, version strings and timing. It has no behavior of
 * its own, so callers read its fields and must handle any of them being absent.
 */
package com.raldenor.core.network.api

/**
 * Every property is nullable and defaults to null, so any subset of fields can be supplied. Amount
 * and ratio values such as share_ratio_numerator are Strings and must be parsed before arithmetic.
 */
data class ArbitrageOpportunityOverlayResponse(
    val schema_version: Int? = null,
    val state: String? = null,
    val epoch_id: String? = null,
    val opportunity_id: String? = null,
    val source_asset: ArbitrageAssetKeyResponse? = null,
    val available_source_atomic: String? = null,
    val balance_share_cap_atomic: String? = null,
    val share_ratio_numerator: String? = null,
    val share_ratio_denominator: String? = null,
    val max_deployable_input_atomic: String? = null,
    val estimated_net_reference_atomic: String? = null,
    val estimated_net_reference_asset: ArbitrageAssetKeyResponse? = null,
    val pnode_gas_required: Boolean? = null,
    val pnode_asset: ArbitrageAssetKeyResponse? = null,
    val pnode_available_atomic: String? = null,
    val pnode_gas_atomic: String? = null,
    val pnode_gas_sufficient: Boolean? = null,
    val eligible: Boolean? = null,
    val blocked_reason: String? = null,
    val binding_cap: String? = null,
    val caps: List<ArbitrageOpportunityOverlayCapResponse>? = null,
    val policy_version: String? = null,
    val opportunity_policy_version: String? = null,
    val curve_version: String? = null,
    val risk_policy_version: String? = null,
    val estimated_at: String? = null,
    val expires_at: String? = null,
    val proof_digest: String? = null
)
