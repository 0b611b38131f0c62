package com.raldenor.core.network.api

// --- Response Model ---
data class MicroArbitrageOpportunityResponse(
    val opportunity_id: String? = null,
    val pair_id: String? = null,
    val quote_id: String? = null,
    val route: List<String>? = null,
    val from_asset_code: String? = null,
    val from_chain: String? = null,
    val to_asset_code: String? = null,
    val to_chain: String? = null,
    val input_amount_base: String? = null,
    val expected_output_base: String? = null,
    val per_click_cap_base: String? = null,
    val user_capture_pool_base: String? = null,
    val net_capture_base: String? = null,
    val pnode_gas_amount_base: String? = null,
    val gas_overdraft_allowed: Boolean? = null,
    val gas_overdraft_limit_base: String? = null,
    val reserve_version: Long? = null,
    val expires_at: Long? = null,
    val status: String? = null,
    val price_snapshot: Map<String, String>? = null
)
