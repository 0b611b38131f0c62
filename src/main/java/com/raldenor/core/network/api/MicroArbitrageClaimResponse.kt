/*
 * Holds a claim result as one flat record of identifiers, status, amounts, gas details, reserve
 * versions and timestamps; every field is nullable and defaults to null, so a partly filled
 * response still constructs.
 */
package com.raldenor.core.network.api

data class MicroArbitrageClaimResponse(
    val claim_id: String? = null,
    val opportunity_id: String? = null,
    val operation_envelope_id: String? = null,
    val transaction_id: String? = null,
    val swap_id: String? = null,
    val amm_swap_id: String? = null,
    val quote_id: String? = null,
    val status: String? = null,
    val failure_code: String? = null,
    val input_amount_base: String? = null,
    val output_amount_base: String? = null,
    val gas_amount_base: String? = null,
    val gas_policy: String? = null,
    val gas_overdraft_id: String? = null,
    val gas_overdraft_amount_base: String? = null,
    val reserve_version_before: Long? = null,
    val reserve_version_after: Long? = null,
    val proof_digest: String? = null,
    val created_at: String? = null,
    val committed_at: String? = null
)
