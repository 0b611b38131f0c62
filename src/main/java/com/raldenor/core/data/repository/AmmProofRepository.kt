/*
 * Checks and seeds liquidity for a fixed list of AMM pairs through AmmApi. loadTargetPair reads
 * the pair list once and reports how many selected plans have positive reserves, with one reserve
 * line per plan. runTinyProof reads pairs, previews add-liquidity for every missing plan before
 * submitting any, then submits each with an integrity token and re-reads pairs to confirm that all
 * are positive. Plans come from AMM_PROOF_ADD_PLANS, optionally narrowed by keys. Each HTTP
 * response goes through requireBody, which turns failures into exceptions tagged with a step name,
 * and both public methods wrap those in Result.failure while rethrowing cancellation.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.data.integrity.UserIntegrityHelper
import com.raldenor.core.network.api.AmmAddLiquidityRequest
import com.raldenor.core.network.api.AmmApi
import com.raldenor.core.network.api.AmmClaimFeesRequest
import com.raldenor.core.network.api.AmmOperationResponse
import com.raldenor.core.network.api.AmmPairDto
import com.raldenor.core.network.api.AmmRemoveLiquidityRequest
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject
import retrofit2.Response

private const val DEBUG_FALLBACK_PREFIX = "debug-integrity-fallback-"

private suspend fun <T> safeCall(block: suspend () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        Result.failure(error)
    }

private const val TARGET_PAIR_ID = "146bc853-fd5c-4f98-8cab-34f523e8ffa7"

/**
 * The six plans are all on BSC, and their keys are distinct, which selectedPlans relies on. List
 * order sets the order of previews, adds and report lines.
 */
internal val AMM_PROOF_ADD_PLANS = listOf(
    AmmProofAddPlan("PNODE", "BSC", "BNB", "BSC", "1", "0.0001"),
    AmmProofAddPlan("PNODE", "BSC", "PLEX", "BSC", "1", "1"),
    AmmProofAddPlan("BNB", "BSC", "USDT", "BSC", "0.0001", "0.1"),
    AmmProofAddPlan("BNB", "BSC", "PLEX", "BSC", "0.0001", "1"),
    AmmProofAddPlan("USDT", "BSC", "PLEX", "BSC", "0.1", "1"),
    AmmProofAddPlan("PNODE", "BSC", "USDT", "BSC", "0.013", "0.001"),
)

@Singleton
class AmmProofRepository @Inject constructor(
    private val ammApi: AmmApi,
    private val userIntegrityHelper: UserIntegrityHelper
) {
    // Returns only counts and text, not one pair: pairId becomes e.g. "pairs=12" and status
    // "positive=4/6". An unknown scope key or a failed request yields Result.failure.
    suspend fun loadTargetPair(onlyKeys: Set<String> = emptySet()): Result<AmmProofPairSummary> {
        return try {
            val pairs = requireBody(ammApi.getPairs(), "amm.pairs").items
            val plans = selectedPlans(onlyKeys)
            val readyCount = plans.count { hasPositivePair(pairs, it) }
            // Matches in either orientation, like findPair, but prints base_reserve and
            // quote_reserve rather than the *_base fields that hasPositivePair checks. A missing
            // pair prints e.g. "PNODE-BSC / BNB-BSC: 0 PNODE / 0 BNB". A reversed match prints the
            // pair's own codes, so they may appear swapped relative to the label.
            val reserves = plans.joinToString(" | ") { plan ->
                val pair = pairs.firstOrNull { candidate ->
                    (candidate.base_asset_code == plan.baseAssetCode &&
                        candidate.base_chain == plan.baseChain &&
                        candidate.quote_asset_code == plan.quoteAssetCode &&
                        candidate.quote_chain == plan.quoteChain) ||
                        (candidate.base_asset_code == plan.quoteAssetCode &&
                            candidate.base_chain == plan.quoteChain &&
                            candidate.quote_asset_code == plan.baseAssetCode &&
                            candidate.quote_chain == plan.baseChain)
                }
                "${plan.label}: ${pair?.base_reserve ?: "0"} ${pair?.base_asset_code ?: plan.baseAssetCode} / ${pair?.quote_reserve ?: "0"} ${pair?.quote_asset_code ?: plan.quoteAssetCode}"
            }
            Result.success(
                AmmProofPairSummary(
                    pairId = "pairs=${pairs.size}",
                    status = "positive=$readyCount/${plans.size}",
                    label = scopeLabel(plans, onlyKeys),
                    reserveSummary = reserves
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Only plans whose pair is absent or not positive get liquidity added. The step log is
    // returned only on success; on failure just the exception survives.
    suspend fun runTinyProof(
        runId: String,
        onlyKeys: Set<String> = emptySet()
    ): Result<AmmProofRunResult> {
        val steps = mutableListOf<String>()

        return try {
            val pairs = requireBody(ammApi.getPairs(), "amm.pairs").items
            val plans = selectedPlans(onlyKeys)
            val missingPlans = plans.filterNot { plan -> hasPositivePair(pairs, plan) }
            steps += "scope: ${scopeLabel(plans, onlyKeys)}"
            steps += "pairs: ${pairs.size}; missing=${missingPlans.size}/${plans.size}"

            // Nothing to add, so no preview, token or write request is made.
            if (missingPlans.isEmpty()) {
                steps += "all bounded pairs already have positive reserves"
                return Result.success(AmmProofRunResult(runId = runId, steps = steps))
            }

            // Requests are built once so that preview and add send identical bodies. The
            // idempotency key, e.g. "run7:add:pnode-bnb", repeats if the same runId is reused.
            val addRequests = missingPlans.map { plan ->
                plan to AmmAddLiquidityRequest(
                    base_asset_code = plan.baseAssetCode,
                    base_chain = plan.baseChain,
                    quote_asset_code = plan.quoteAssetCode,
                    quote_chain = plan.quoteChain,
                    plan.baseAmount,
                    plan.quoteAmount,
                    idempotency_key = "$runId:add:${plan.key}"
                )
            }

            // All previews run first, so a preview error aborts before any liquidity is added.
            addRequests.forEach { (plan, request) ->
                val preview = requireBody(ammApi.previewAddLiquidity(request), "amm.add.preview.${plan.key}")
                steps += "preview ${plan.label}: pair=${preview.pair_id ?: "n/a"}; lp=${preview.lp_shares_base ?: "n/a"}; gas=${preview.pnode_gas_amount_base ?: "n/a"}"
            }

            // Each add fetches its own token with purpose "add-<key>". If one add fails, earlier
            // adds in this loop have already been submitted.
            addRequests.forEach { (plan, request) ->
                val token = requireIntegrityToken(runId, "add-${plan.key}")
                val result = requireBody(ammApi.addLiquidity(token, request), "amm.add.${plan.key}")
                steps += "add ${plan.label}: id=${result.id ?: result.operation_id ?: "n/a"}; status=${result.status ?: "accepted"}; lp=${result.lp_shares_base ?: "n/a"}"
            }

            val afterPairs = requireBody(ammApi.getPairs(), "amm.pairs.after").items
            val afterReadyCount = plans.count { plan -> hasPositivePair(afterPairs, plan) }
            steps += "pairs after: positive=$afterReadyCount/${plans.size}"
            // Every selected plan must now be positive, e.g. 5 of 6 throws
            // "amm_selected_pairs_not_positive_after:5/6".
            if (afterReadyCount < plans.size) {
                throw Exception("amm_selected_pairs_not_positive_after:$afterReadyCount/${plans.size}")
            }
            Result.success(AmmProofRunResult(runId = runId, steps = steps))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private suspend fun runClaimAndRemoveProof(
        runId: String,
        target: AmmPairDto,
        initialPosition: AmmOperationResponse,
        steps: MutableList<String>
    ) {
        var lpShares = initialPosition.lp_shares_base ?: throw Exception("amm.position_missing_lp_shares")
        steps += "positions before: lp=$lpShares; base_fee=${initialPosition.claimed_base_fee_base ?: initialPosition.base_amount_base ?: "n/a"}"

        val claimRequest = AmmClaimFeesRequest(
            pair_id = target.pair_id,
            idempotency_key = "$runId:claim"
        )
        val claimPreview = requireBody(ammApi.previewClaimFees(claimRequest), "amm.claim.preview")
        steps += "claim preview: base_fee=${claimPreview.claimed_base_fee_base ?: "n/a"}; quote_fee=${claimPreview.claimed_quote_fee_base ?: "n/a"}; gas=${claimPreview.pnode_gas_amount_base ?: "n/a"}"

        val claimToken = requireIntegrityToken(runId, "claim")
        val claimResult = requireBody(ammApi.claimFees(claimToken, claimRequest), "amm.claim")
        steps += "claim: id=${claimResult.id ?: claimResult.operation_id ?: "n/a"}; status=${claimResult.status ?: "accepted"}; base_fee=${claimResult.claimed_base_fee_base ?: "n/a"}"

        val removeRequest = AmmRemoveLiquidityRequest(
            target.pair_id,
            lpShares,
            "0",
            "0",
            "$runId:remove"
        )
        val removePreview = requireBody(ammApi.previewRemoveLiquidity(removeRequest), "amm.remove.preview")
        steps += "remove preview: lp=${removePreview.lp_shares_base ?: lpShares}; base=${removePreview.base_amount_base ?: "n/a"}; quote=${removePreview.quote_amount_base ?: "n/a"}; gas=${removePreview.pnode_gas_amount_base ?: "n/a"}"

        val removeToken = requireIntegrityToken(runId, "remove")
        val removeResult = requireBody(ammApi.removeLiquidity(removeToken, removeRequest), "amm.remove")
        lpShares = removeResult.lp_shares_base ?: lpShares
        steps += "remove: id=${removeResult.id ?: removeResult.operation_id ?: "n/a"}; status=${removeResult.status ?: "accepted"}; lp=${removeResult.lp_shares_base ?: lpShares}"

        val afterPositions = requireBody(ammApi.getPositions(), "amm.positions.after")
        val targetPosition = afterPositions.items.firstOrNull { it.pair_id == target.pair_id }
        steps += "positions after: ${afterPositions.items.size}; target_lp=${targetPosition?.lp_shares_base ?: "0"}"
    }

    // A blank token throws INTEGRITY_TOKEN_MISSING. Any other token is returned unchanged, except
    // the debug fallback one. The replacement includes the current milliseconds, so two calls for
    // the same purpose and run usually differ.
    private suspend fun requireIntegrityToken(runId: String, purpose: String): String {
        val token = userIntegrityHelper.requestToken()
        if (token.isBlank()) throw Exception("INTEGRITY_TOKEN_MISSING")
        // A debug fallback token is swapped for a per-purpose, per-run proof token.
        return if (token.startsWith("debug-integrity-fallback-")) {
            "amm-proof-window-token-$purpose-$runId-${System.currentTimeMillis()}"
        } else {
            token
        }
    }

    // Empty or all-blank keys select all six plans. Otherwise keys are normalized and
    // deduplicated, and the result keeps list order, not input order. Example: {"PNODE/BNB", "
    // usdt_plex "} becomes {"pnode-bnb", "usdt-plex"} and selects two plans. Since keys hold no
    // chain and fix the order, "usdt-bnb" or "pnode-eth" is unknown and throws
    // "amm_unknown_scope:...".
    private fun selectedPlans(onlyKeys: Set<String>): List<AmmProofAddPlan> {
        val normalized = onlyKeys
            .map(::normalizePlanKey)
            .filter { it.isNotBlank() }
            .toSet()
        if (normalized.isEmpty()) return AMM_PROOF_ADD_PLANS

        val selected = AMM_PROOF_ADD_PLANS.filter { it.key in normalized }
        val unknown = normalized - selected.map { it.key }.toSet()
        if (unknown.isNotEmpty()) {
            throw Exception("amm_unknown_scope:${unknown.joinToString(",")}")
        }
        return selected
    }

    // "BNB_USDT" and "bnb/usdt" both become "bnb-usdt".
    private fun normalizePlanKey(value: String): String =
        value.trim().lowercase().replace("/", "-").replace("_", "-")

    // The branch tests raw onlyKeys, so a set holding only blank keys selects all plans yet takes
    // the scoped branch and lists all six keys in uppercase.
    private fun scopeLabel(plans: List<AmmProofAddPlan>, onlyKeys: Set<String>): String =
        if (onlyKeys.isEmpty()) {
            "PNODE/BNB/USDT/PLEX six-pair proof"
        } else {
            "scoped AMM proof: ${plans.joinToString(", ") { it.key.uppercase() }}"
        }

    private fun findTargetPair(pairs: List<AmmPairDto>): AmmPairDto =
        pairs.firstOrNull {
            it.base_asset_code == "PNODE" &&
                it.base_chain == "BSC" &&
                it.quote_asset_code == "USDT" &&
                it.quote_chain == "BSC"
        } ?: throw Exception("amm_pair_not_found:PNODE-BSC/USDT-BSC")

    // Matches the plan in either base/quote orientation, chains included, and returns the first
    // such pair or null.
    private fun findPair(pairs: List<AmmPairDto>, plan: AmmProofAddPlan): AmmPairDto? =
        pairs.firstOrNull { pair ->
            (pair.base_asset_code == plan.baseAssetCode &&
                pair.base_chain == plan.baseChain &&
                pair.quote_asset_code == plan.quoteAssetCode &&
                pair.quote_chain == plan.quoteChain) ||
                (pair.base_asset_code == plan.quoteAssetCode &&
                    pair.base_chain == plan.quoteChain &&
                    pair.quote_asset_code == plan.baseAssetCode &&
                    pair.quote_chain == plan.baseChain)
        }

    // A pair counts as ready only if base reserve, quote reserve and total LP shares all parse as
    // greater than zero. An absent pair is never ready.
    private fun hasPositivePair(pairs: List<AmmPairDto>, plan: AmmProofAddPlan): Boolean {
        val pair = findPair(pairs, plan) ?: return false
        return positiveAmount(pair.base_reserve_base) &&
            positiveAmount(pair.quote_reserve_base) &&
            positiveAmount(pair.total_lp_shares_base)
    }

    private suspend fun findTargetPosition(): AmmOperationResponse? {
        val positions = requireBody(ammApi.getPositions(), "amm.positions.before").items
        return positions.firstOrNull { it.pair_id == "146bc853-fd5c-4f98-8cab-34f523e8ffa7" && positiveAmount(it.lp_shares_base) }
    }

    // Null, blank or unparseable text gives false. compareTo ignores scale, so "0.000" is false,
    // while "1e-3" parses and is true.
    private fun positiveAmount(value: String?): Boolean =
        try {
            !value.isNullOrBlank() && BigDecimal(value).compareTo(BigDecimal.ZERO) > 0
        } catch (_: Exception) {
            false
        }

    private fun toSummary(pair: AmmPairDto): AmmProofPairSummary =
        AmmProofPairSummary(
            pairId = pair.pair_id,
            status = pair.status ?: "unknown",
            label = "${pair.base_asset_code}-${pair.base_chain} / ${pair.quote_asset_code}-${pair.quote_chain}",
            reserveSummary = "${pair.base_reserve ?: "0"} ${pair.base_asset_code} / ${pair.quote_reserve ?: "0"} ${pair.quote_asset_code}"
        )

    // A non-2xx response throws with parseError's message. A 2xx with no body throws
    // "<step>:empty_response". Reading errorBody with string() consumes it.
    private fun <T> requireBody(response: Response<T>, step: String): T {
        if (!response.isSuccessful) {
            val raw = response.errorBody()?.string()
            throw Exception(parseError(raw, response.code(), step))
        }
        return response.body() ?: throw Exception("$step:empty_response")
    }

    private fun parseError(raw: String?, status: Int, step: String): String {
        // Nothing to parse, so only the HTTP code is reported, e.g. "amm.pairs:http_502".
        if (raw.isNullOrBlank()) return "$step:http_${status}"
        return try {
            val json = JSONObject(raw)
            val code = json.optString("code")
            val error = json.optString("error")
            val message = json.optString("message")
            // Precedence is code, then error, then message, then the HTTP status; optString gives
            // "" for an absent key. Example: body {"error":"insufficient_balance"} with status 400
            // at step "amm.add.bnb-usdt" gives "amm.add.bnb-usdt:insufficient_balance".
            val detail = code.ifBlank { error.ifBlank { message.ifBlank { "http_$status" } } }
            "$step:$detail"
        } catch (_: Exception) {
            "$step:http_${status}"
        }
    }
}
