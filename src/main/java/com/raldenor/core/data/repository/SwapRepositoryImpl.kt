/*
 * Turns swap, micro-arbitrage, global-arbitrage, proof and history calls on three network APIs
 * into domain models for SwapRepository, and every public method returns a Result. Read calls
 * check HTTP success, reduce an error body to a short code string with parseError, reject an empty
 * body, and then map nullable wire fields onto non-null models with fallback values. Mutating
 * calls first get a token from UserIntegrityHelper and send it with the request; executeSwap and
 * claimMicroArbitrage also require a non-blank idempotency key and go through
 * MutationOutcome.send. The class keeps no mutable state beyond its injected APIs and helper.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.idempotency.OperationOutcomeUnknownException
import com.raldenor.core.data.integrity.UserIntegrityHelper
import com.raldenor.core.network.api.AmmApi
import com.raldenor.core.network.api.AmmSwapV2Request
import com.raldenor.core.network.api.ArbitrageAssetKeyResponse
import com.raldenor.core.network.api.ArbitrageClaimRequest
import com.raldenor.core.network.api.MicroArbitrageClaimRequest
import com.raldenor.core.network.api.SwapApi
import com.raldenor.core.network.api.SwapHistoryItem
import com.raldenor.core.network.api.ValidatorApi
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

@Singleton
class SwapRepositoryImpl @Inject constructor(
    private val swapApi: SwapApi,
    private val ammApi: AmmApi,
    private val validatorApi: ValidatorApi,
    private val userIntegrityHelper: UserIntegrityHelper
) : SwapRepository {

    /**
     * Missing quote fields fall back to the request's own values or to neutral defaults, so the UI
     * always gets a complete SwapQuote even when the server omits optional fields.
     */
    override suspend fun getQuote(direction: String, amount: String, manualOptions: SwapManualOptions): Result<SwapQuote> =
        resultOf {
            val pair = direction.toSwapPair()
            val resp = ammApi.getSwapV2Quote(
                pair.fromAssetCode,
                pair.fromChain,
                pair.toAssetCode,
                pair.toChain,
                amount,
                manualOptions.executionMode,
                manualOptions.conditionType,
                manualOptions.limitPrice,
                manualOptions.stopPrice
            )
            // A non-2xx reply becomes a failure whose message is the server's error code, or
            // "error:<http code>" when none can be read.
            if (!resp.isSuccessful) throw Exception(parseError(resp.errorBody()?.string(), resp.code()))
            val quote = resp.body() ?: throw Exception("Empty response")
            // When the server sends no route, the default is a two-hop list built from the pair.
            // For example, asset X on chain A to asset Y on chain B gives ["X-A", "Y-B"].
            SwapQuote(
                fromAmount = quote.from_amount ?: amount,
                toAmount = quote.to_amount ?: "0",
                feeAmount = quote.fee_amount ?: "0",
                feeAssetCode = quote.fee_asset_code ?: pair.fromAssetCode,
                feePercent = quote.fee_percent ?: "",
                rate = calculateRate(quote.to_amount, quote.from_amount ?: amount),
                expiresAt = quote.expires_at ?: 0L,
                route = quote.route ?: listOf("${pair.fromAssetCode}-${pair.fromChain}", "${pair.toAssetCode}-${pair.toChain}"),
                source = quote.source ?: "wallet-swap-v2",
                priceImpactBps = quote.price_impact_bps ?: "",
                slippageBps = quote.slippage_bps ?: "",
                pnodeGasEnabled = quote.pnode_gas_enabled == true,
                pnodeGasAssetCode = quote.pnode_gas_asset_code ?: "PNODE",
                pnodeGasChain = quote.pnode_gas_chain ?: pair.fromChain,
                pnodeGasAmount = quote.pnode_gas_amount ?: "0",
                executionMode = quote.execution_mode ?: manualOptions.executionMode,
                conditionType = quote.condition_type ?: manualOptions.conditionType,
                conditionalSupport = quote.conditional_support ?: "market_only",
                externalMarketComparison = quote.external_market_comparison?.takeIf { !it.status.isNullOrBlank() }?.let { comparison ->
                    ExternalMarketComparison(
                        status = comparison.status ?: "",
                        reference = comparison.reference ?: "",
                        fromPriceSource = comparison.from_price_source ?: "",
                        toPriceSource = comparison.to_price_source ?: "",
                        inputValueUsd = comparison.input_value_usd ?: "",
                        outputValueUsd = comparison.output_value_usd ?: "",
                        spreadBps = comparison.spread_bps ?: "",
                        spreadPct = comparison.spread_pct ?: "",
                        direction = comparison.direction ?: "",
                        hint = comparison.hint ?: "",
                        costDisclaimer = comparison.cost_disclaimer ?: "",
                        executionDisclaimer = comparison.execution_disclaimer ?: ""
                    )
                }
            )
        }

    /**
     * Steps run in a fixed order: validate the key, resolve the pair, get an integrity token, then
     * send once. A failure at any step ends the call as a Result.failure before anything later
     * runs.
     */
    override suspend fun executeSwap(direction: String, amount: String, minToAmount: String?, manualOptions: SwapManualOptions, idempotencyKey: String): Result<SwapExecutionResult> =
        resultOf {
            // require throws IllegalArgumentException, which resultOf turns into a failure with
            // the message "idempotency_key_missing" rather than a crash.
            require(idempotencyKey.isNotBlank()) { "idempotency_key_missing" }
            val pair = direction.toSwapPair()
            val integrityToken = userIntegrityHelper.requestToken()
            // A blank token stops the swap before any network mutation is attempted.
            if (integrityToken.isBlank()) throw Exception("integrity_token_missing")
            val resp = MutationOutcome.send {
                ammApi.executeSwapV2(
                    integrityToken,
                    AmmSwapV2Request(
                        pair.fromAssetCode,
                        pair.fromChain,
                        pair.toAssetCode,
                        pair.toChain,
                        amount,
                        minToAmount ?: "0",
                        idempotencyKey,
                        manualOptions.executionMode,
                        manualOptions.conditionType,
                        manualOptions.limitPrice,
                        manualOptions.stopPrice
                    )
                )
            }
            // The error message is the response's error code when it is non-blank; otherwise it is
            // "error:" plus the response status.
            if (!resp.isSuccessful) throw Exception(resp.errorCode?.ifBlank { null }?.takeIf { it.isNotBlank() } ?: "error:${resp.status}")
            // A successful status with no body is raised as OperationOutcomeUnknownException, a
            // separate type from the plain Exception above, so a caller can tell it apart from a
            // clear rejection.
            val execution = resp.body() ?: throw OperationOutcomeUnknownException(resp.status)
            SwapExecutionResult(
                operationId = execution.id ?: execution.operation_id ?: execution.transaction_id ?: "accepted",
                transactionId = execution.transaction_id ?: "",
                operationEnvelopeId = execution.operation_envelope_id ?: "",
                proofDigest = execution.proof_digest ?: "",
                status = execution.status ?: "",
                executionMode = execution.execution_mode ?: manualOptions.executionMode,
                conditionType = execution.condition_type ?: manualOptions.conditionType
            )
        }

    /**
     * Fetches a single micro-arbitrage quote for the pair and amount; the asset and chain fields
     * fall back to the requested pair when the server leaves them out.
     */
    override suspend fun getMicroArbitrageOpportunity(direction: String, amount: String): Result<MicroArbitrageOpportunity> =
        resultOf {
            val pair = direction.toSwapPair()
            val resp = ammApi.getMicroArbitrageOpportunity(
                pair.fromAssetCode,
                pair.fromChain,
                pair.toAssetCode,
                pair.toChain,
                amount
            )
            if (!resp.isSuccessful) throw Exception(parseError(resp.errorBody()?.string(), resp.code()))
            val opportunity = resp.body() ?: throw Exception("Empty response")
            val opportunityId = opportunity.opportunity_id.orEmpty()
            // A reply without an opportunity id is treated as "micro_arbitrage_unavailable",
            // because the id is what claimMicroArbitrage needs later.
            if (opportunityId.isBlank()) throw Exception("micro_arbitrage_unavailable")
            MicroArbitrageOpportunity(
                opportunityId = opportunityId,
                pairId = opportunity.pair_id.orEmpty(),
                quoteId = opportunity.quote_id.orEmpty(),
                route = opportunity.route ?: listOf("${pair.fromAssetCode}-${pair.fromChain}", "${pair.toAssetCode}-${pair.toChain}"),
                fromAssetCode = opportunity.from_asset_code ?: pair.fromAssetCode,
                fromChain = opportunity.from_chain ?: pair.fromChain,
                toAssetCode = opportunity.to_asset_code ?: pair.toAssetCode,
                toChain = opportunity.to_chain ?: pair.toChain,
                inputAmountBase = opportunity.input_amount_base.orEmpty(),
                expectedOutputBase = opportunity.expected_output_base.orEmpty(),
                perClickCapBase = opportunity.per_click_cap_base.orEmpty(),
                userCapturePoolBase = opportunity.user_capture_pool_base.orEmpty(),
                netCaptureBase = opportunity.net_capture_base.orEmpty(),
                pnodeGasAmountBase = opportunity.pnode_gas_amount_base.orEmpty(),
                gasOverdraftAllowed = opportunity.gas_overdraft_allowed == true,
                gasOverdraftLimitBase = opportunity.gas_overdraft_limit_base.orEmpty(),
                reserveVersion = opportunity.reserve_version ?: 0L,
                expiresAt = opportunity.expires_at ?: 0L,
                status = opportunity.status.orEmpty()
            )
        }

    /**
     * Follows the same token, key and MutationOutcome.send order as executeSwap, but claims an
     * opportunity by its id instead of sending a swap request.
     */
    override suspend fun claimMicroArbitrage(opportunityId: String, idempotencyKey: String): Result<MicroArbitrageClaim> =
        resultOf {
            require(idempotencyKey.isNotBlank()) { "idempotency_key_missing" }
            val integrityToken = userIntegrityHelper.requestToken()
            if (integrityToken.isBlank()) throw Exception("integrity_token_missing")
            val resp = MutationOutcome.send {
                ammApi.claimMicroArbitrage(
                    integrityToken,
                    MicroArbitrageClaimRequest(
                        opportunityId,
                        idempotencyKey
                    )
                )
            }
            // Uses the same error-code rule as executeSwap: a non-blank error code, or
            // "error:<status>" otherwise.
            if (!resp.isSuccessful) throw Exception(resp.errorCode?.ifBlank { null }?.takeIf { it.isNotBlank() } ?: "error:${resp.status}")
            val claim = resp.body() ?: throw OperationOutcomeUnknownException(resp.status)
            MicroArbitrageClaim(
                claimId = claim.claim_id.orEmpty(),
                opportunityId = claim.opportunity_id ?: opportunityId,
                operationEnvelopeId = claim.operation_envelope_id.orEmpty(),
                transactionId = claim.transaction_id.orEmpty(),
                swapId = claim.swap_id.orEmpty(),
                ammSwapId = claim.amm_swap_id.orEmpty(),
                quoteId = claim.quote_id.orEmpty(),
                status = claim.status.orEmpty(),
                failureCode = claim.failure_code.orEmpty(),
                inputAmountBase = claim.input_amount_base.orEmpty(),
                outputAmountBase = claim.output_amount_base.orEmpty(),
                gasAmountBase = claim.gas_amount_base.orEmpty(),
                gasPolicy = claim.gas_policy.orEmpty(),
                gasOverdraftId = claim.gas_overdraft_id.orEmpty(),
                gasOverdraftAmountBase = claim.gas_overdraft_amount_base.orEmpty(),
                reserveVersionBefore = claim.reserve_version_before ?: 0L,
                reserveVersionAfter = claim.reserve_version_after ?: 0L,
                proofDigest = claim.proof_digest.orEmpty(),
                createdAt = claim.created_at.orEmpty(),
                committedAt = claim.committed_at.orEmpty()
            )
        }

    /**
     * The feed's epoch and its route can both be absent; every field then defaults to an empty
     * value, 0, or an asset with an empty code, and the call does not fail.
     */
    override suspend fun getGlobalArbitrageOpportunity(): Result<GlobalArbitrageOpportunity> = resultOf {
        val response = ammApi.getGlobalArbitrageOpportunity()
        if (!response.isSuccessful) throw Exception(parseError(response.errorBody()?.string(), response.code()))
        val feed = response.body() ?: throw Exception("Empty response")
        val epoch = feed.epoch
        val route = epoch?.route
        GlobalArbitrageOpportunity(
            epochId = epoch?.epoch_id.orEmpty(),
            opportunityId = epoch?.opportunity_id.orEmpty(),
            state = feed.state ?: epoch?.state.orEmpty(),
            route = route?.asset_path.orEmpty().map { it.toArbitrageAsset() },
            sourceAsset = route?.source.toArbitrageAsset(),
            totalInputPoolAtomic = epoch?.total_input_pool_atomic.orEmpty(),
            totalNetReferenceAtomic = epoch?.total_net_pool_reference_atomic.orEmpty(),
            referenceAsset = epoch?.ranking_reference_asset.toArbitrageAsset(),
            legFeeBps = route?.leg_fee_bps.orEmpty(),
            maxInputReserveBps = route?.max_input_reserve_bps ?: 0,
            reserveVersions = route?.reserve_versions.orEmpty(),
            policyVersion = epoch?.policy_version.orEmpty(),
            expiresAt = epoch?.expires_at.orEmpty(),
            proofDigest = epoch?.proof_digest.orEmpty(),
            minimumExecutableInputAtomic = route?.minimum_executable_input_atomic.orEmpty(),
            maximumExecutableInputAtomic = route?.maximum_executable_input_atomic.orEmpty(),
            canonicalSliceInputAtomic = route?.canonical_slice_input_atomic.orEmpty(),
            graphRoot = feed.graph_root.orEmpty(),
            reserveRoot = feed.reserve_root.orEmpty(),
            feedProofDigest = feed.proof_digest.orEmpty()
        )
    }

    /**
     * Maps every pair record to an ArbitragePairRate. pair_id and the two asset codes are passed
     * through unchanged, and only the remaining fields get defaults.
     */
    override suspend fun getArbitragePairRates(): Result<List<ArbitragePairRate>> = resultOf {
        val response = ammApi.getPairs()
        if (!response.isSuccessful) throw Exception(parseError(response.errorBody()?.string(), response.code()))
        val pairs = response.body() ?: throw Exception("Empty response")
        pairs.items.map { pair ->
            ArbitragePairRate(
                pairId = pair.pair_id,
                baseAssetCode = pair.base_asset_code,
                quoteAssetCode = pair.quote_asset_code,
                baseReserve = pair.base_reserve.orEmpty(),
                quoteReserve = pair.quote_reserve.orEmpty(),
                status = pair.status.orEmpty(),
                reserveVersion = pair.reserve_version ?: 0L,
                updatedAt = pair.updated_at.orEmpty()
            )
        }
    }

    /**
     * Builds the user-specific view of the current opportunity. When the server sends no state,
     * one is derived from whether an epoch id is present.
     */
    override suspend fun getUserArbitrageOpportunityOverlay(): Result<UserArbitrageOpportunityOverlay> = resultOf {
        val response = ammApi.getUserArbitrageOpportunityOverlay()
        if (!response.isSuccessful) throw Exception(parseError(response.errorBody()?.string(), response.code()))
        val overlay = response.body() ?: throw Exception("Empty response")
        UserArbitrageOpportunityOverlay(
            state = overlay.state.orEmpty().ifBlank {
                // For example, a blank state with epoch_id "e1" gives "live", and a blank state
                // with no epoch id gives "searching".
                if (overlay.epoch_id.isNullOrBlank()) "searching" else "live"
            },
            epochId = overlay.epoch_id.orEmpty(),
            opportunityId = overlay.opportunity_id.orEmpty(),
            sourceAsset = overlay.source_asset.toArbitrageAsset(),
            availableSourceAtomic = overlay.available_source_atomic.orEmpty(),
            balanceShareCapAtomic = overlay.balance_share_cap_atomic.orEmpty(),
            shareRatioNumerator = overlay.share_ratio_numerator.orEmpty(),
            shareRatioDenominator = overlay.share_ratio_denominator.orEmpty(),
            maxDeployableInputAtomic = overlay.max_deployable_input_atomic.orEmpty(),
            estimatedNetReferenceAtomic = overlay.estimated_net_reference_atomic.orEmpty(),
            estimatedNetReferenceAsset = overlay.estimated_net_reference_asset.toArbitrageAsset(),
            pnodeGasRequired = overlay.pnode_gas_required == true,
            pnodeAsset = overlay.pnode_asset.toArbitrageAsset(defaultCode = "PNODE"),
            pnodeAvailableAtomic = overlay.pnode_available_atomic.orEmpty(),
            pnodeGasAtomic = overlay.pnode_gas_atomic.orEmpty(),
            pnodeGasSufficient = overlay.pnode_gas_sufficient == true,
            eligible = overlay.eligible == true,
            blockedReason = overlay.blocked_reason.orEmpty(),
            bindingCap = overlay.binding_cap.orEmpty(),
            caps = overlay.caps.orEmpty().map { cap ->
                "${cap.name.orEmpty()}: ${cap.remaining_atomic.orEmpty()} / ${cap.limit_atomic.orEmpty()}"
            },
            policyVersions = listOf(
                overlay.policy_version,
                overlay.opportunity_policy_version,
                overlay.curve_version,
                overlay.risk_policy_version
            ).filterNotNull().filter { it.isNotBlank() },
            estimatedAt = overlay.estimated_at.orEmpty(),
            expiresAt = overlay.expires_at.orEmpty(),
            proofDigest = overlay.proof_digest.orEmpty()
        )
    }

    /**
     * Unlike the other mutations, this method calls the API directly instead of through
     * MutationOutcome.send, and it handles token errors and transport errors by itself.
     */
    override suspend fun claimArbitrage(
        epochId: String,
        opportunityId: String,
        idempotencyKey: String,
        displayedQuoteProofDigest: String,
        displayedOverlayProofDigest: String
    ): Result<ArbitrageClaimResult> {
        // The token is requested outside resultOf so that any exception it throws, apart from
        // cancellation, becomes "integrity_token_missing" with the original error kept as the
        // cause.
        val integrityToken = try {
            userIntegrityHelper.requestToken()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            return Result.failure(Exception("integrity_token_missing", error))
        }
        return resultOf {
        if (integrityToken.isBlank()) throw Exception("integrity_token_missing")
        // An exception thrown by the call leaves it unclear whether the claim was committed. It is
        // therefore reported as "arbitrage_claim_commit_unknown", wrapping the cause, and not
        // passed on as a raw network error.
        val response = try {
            ammApi.claimArbitrage(
                integrityToken,
                ArbitrageClaimRequest(
                    epoch_id = epochId,
                    opportunity_id = opportunityId,
                    idempotency_key = idempotencyKey,
                    displayed_quote_proof_digest = displayedQuoteProofDigest,
                    displayed_overlay_proof_digest = displayedOverlayProofDigest
                )
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw Exception("arbitrage_claim_commit_unknown", error)
        }
        // A non-2xx reply, by contrast, is a definite answer from the server and is reduced to its
        // error code with parseError.
        if (!response.isSuccessful) throw Exception(parseError(response.errorBody()?.string(), response.code()))
        val claim = response.body() ?: throw Exception("Empty response")
        ArbitrageClaimResult(
            claimId = claim.claim_id.orEmpty(),
            epochId = claim.epoch_id ?: epochId,
            opportunityId = claim.opportunity_id ?: opportunityId,
            status = claim.status.orEmpty(),
            executionState = claim.execution_state.orEmpty(),
            operationId = claim.operation_id.orEmpty(),
            transactionId = claim.transaction_id.orEmpty(),
            sourceAsset = claim.source_asset.toArbitrageAsset(),
            inputAtomic = claim.input_atomic.orEmpty(),
            outputAtomic = claim.output_atomic.orEmpty(),
            netAtomic = claim.net_atomic.orEmpty(),
            pnodeGasAtomic = claim.pnode_gas_atomic.orEmpty(),
            balanceDeltas = claim.balance_deltas.orEmpty().map { delta ->
                ArbitrageClaimBalanceDelta(
                    asset = delta.asset.toArbitrageAsset(),
                    beforeAtomic = delta.before_atomic.orEmpty(),
                    afterAtomic = delta.after_atomic.orEmpty(),
                    deltaAtomic = delta.delta_atomic.orEmpty()
                )
            },
            reconciliationStatus = claim.reconciliation_status.orEmpty(),
            proofState = claim.proof_state.orEmpty(),
            failureReason = claim.failure_reason.orEmpty(),
            committedAt = claim.committed_at.orEmpty(),
            resultDigest = claim.result_digest.orEmpty(),
            proofBoundary = claim.proof_boundary.orEmpty()
        )
        }
    }

    /**
     * Reads a ledger proof for one operation envelope from the validator API and does no checking
     * of its own on the hashes it returns.
     */
    override suspend fun getArbitrageOperationProof(operationEnvelopeId: String): Result<ArbitrageOperationProof> =
        resultOf {
            val response = validatorApi.getDistributedLedgerOperationProof(operationEnvelopeId)
            if (!response.isSuccessful) throw Exception(parseError(response.errorBody()?.string(), response.code()))
            val proof = response.body() ?: throw Exception("Empty response")
            ArbitrageOperationProof(
                operationEnvelopeId = proof.operationEnvelopeId.orEmpty(),
                transactionId = proof.transactionId.orEmpty(),
                blockId = proof.blockId.orEmpty(),
                blockSequence = proof.blockSequence ?: 0L,
                blockHash = proof.blockHash.orEmpty(),
                leafIndex = proof.leafIndex ?: -1,
                leafHash = proof.leafHash.orEmpty(),
                siblingHashes = proof.siblingHashes.orEmpty(),
                merkleRoot = proof.merkleRoot.orEmpty(),
                proofState = proof.proofState.orEmpty(),
                readyAt = proof.readyAt.orEmpty()
            )
        }

    /**
     * History passes limit and offset straight through to the API for paging.
     */
    override suspend fun getHistory(limit: Int, offset: Int): Result<List<SwapHistoryItem>> =
        resultOf {
            val resp = swapApi.getHistory(limit, offset)
            if (!resp.isSuccessful) throw Exception(parseError(resp.errorBody()?.string(), resp.code()))
            // A successful reply with no body or no items gives an empty list rather than the
            // "Empty response" failure that other methods use.
            resp.body()?.items ?: emptyList()
        }

    /**
     * Accepts a null receiver, so any optional asset key in a response becomes an ArbitrageAsset
     * with the code defaultCode, an empty chain and 0 decimals.
     */
    private fun ArbitrageAssetKeyResponse?.toArbitrageAsset(defaultCode: String = ""): ArbitrageAsset =
        ArbitrageAsset(
            code = this?.asset_code ?: defaultCode,
            chain = this?.chain.orEmpty(),
            decimals = this?.decimals ?: 0
        )

    /**
     * Reduces an error body to one string, in this order: the JSON "code" field, then the JSON
     * "error" field, then "error:<code>".
     */
    private fun parseError(body: String?, code: Int): String {
        // An empty or blank body skips parsing entirely. For example, a 503 with no body gives
        // "error:503".
        if (body.isNullOrBlank()) return "error:$code"
        return try {
            // optString returns an empty string for a missing key, so ifBlank moves on to the next
            // fallback. A body such as {"error":"rate_limited"} with status 429 gives
            // "rate_limited".
            JSONObject(body).optString("code").ifBlank {
                JSONObject(body).optString("error").ifBlank { "error:$code" }
            }
        } catch (_: Exception) {
            "error:$code"
        }
    }

    // Wraps only Exceptions into a failure; cancellation and Errors propagate.
    private inline fun <T> resultOf(block: () -> T): Result<T> =
        try {
            // Because resultOf is inline, the block may call suspend functions of the method that
            // uses it.
            Result.success(block())
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Result.failure(error)
        }
}
