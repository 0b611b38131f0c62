/*
 * Describes one AMM pair as sent by the network API, with snake_case names matching the wire keys.
 * Only the pair id and the asset codes and chains are required, and other fields default to null.
 * Amounts are strings, and fees are integer basis points.
 */
package com.raldenor.core.network.api

data class AmmPairDto(
    val pair_id: String,
    val status: String? = null,
    val base_asset_code: String,
    val base_chain: String,
    val quote_asset_code: String,
    val quote_chain: String,
    val base_reserve: String? = null,
    val base_reserve_base: String? = null,
    val quote_reserve: String? = null,
    val quote_reserve_base: String? = null,
    val total_lp_shares_base: String? = null,
    val total_fee_bps: Int? = null,
    val lp_fee_share_bps: Int? = null,
    val reserve_version: Long? = null,
    val proof_window_id: String? = null,
    val updated_at: String? = null,
)
