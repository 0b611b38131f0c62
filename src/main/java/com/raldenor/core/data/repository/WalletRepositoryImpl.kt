/*
 * Wraps each WalletApi call in a Kotlin Result so callers never see exceptions, apart from
 * cancellation. Each read method calls one endpoint and turns a successful body into success. On
 * an error status it builds a message with parseWalletError, which uses parseErrorBody.
 * transferFunds is the one write path: it sends through MutationOutcome.send and maps status and
 * body to a TransferOutcome or a failure, with parseTransferError naming the error. No state is
 * kept between calls beyond the injected api.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.idempotency.OperationOutcomeUnknownException
import com.raldenor.core.network.api.AssetBalanceDto
import com.raldenor.core.network.api.BalancesResponse
import com.raldenor.core.network.api.RecentRecipientResponse
import com.raldenor.core.network.api.TransferDetailResponse
import com.raldenor.core.network.api.TransferFeePreviewResponse
import com.raldenor.core.network.api.TransferHistoryResponseDto
import com.raldenor.core.network.api.TransferLimitsResponse
import com.raldenor.core.network.api.TransferRequest
import com.raldenor.core.network.api.WalletApi
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * Wallet, balance, and transfer data.
 */
@Singleton
class WalletRepositoryImpl @Inject constructor(
    private val walletApi: WalletApi
) : WalletRepository {

    /**
     * The key is forwarded in the request, so the key a caller passes ties retries of the same
     * transfer together; the result is COMPLETED, PENDING_APPROVAL, ALREADY_REGISTERED, or a
     * failure.
     */
    override suspend fun transferFunds(
        toIdentifier: String,
        amount: Double,
        password: String,
        assetType: String,
        idempotencyKey: String
    ): Result<TransferOutcome> {
        return try {
            // A blank key is rejected before any network call; the exception is caught below and
            // returned as a failure, not thrown to the caller.
            if (idempotencyKey.isBlank()) {
                throw IllegalArgumentException("idempotency_key_missing")
            }
            val reply = MutationOutcome.send {
                walletApi.transferFunds(
                    TransferRequest(toIdentifier, amount, password, assetType, idempotencyKey)
                )
            }
            when {
                // 202 is itself a 2xx status, so it must be tested before the isSuccessful
                // branches or it would be judged by the body's success flag.
                reply.status == HTTP_ACCEPTED -> Result.success(TransferOutcome.PENDING_APPROVAL)
                reply.isSuccessful && reply.body()?.success == true ->
                    Result.success(TransferOutcome.COMPLETED)
                reply.isSuccessful ->
                    // 2xx with the success flag false or absent: outcome unknown.
                    Result.failure(OperationOutcomeUnknownException(reply.status))
                // A 409 with any other error code falls through to the else branch and becomes a
                // failure.
                reply.status == HTTP_CONFLICT && reply.errorCode == "duplicate_transfer" -> {
                    // A duplicate rejection means the transfer is already
                    // registered; surface it distinctly from completion.
                    Result.success(TransferOutcome.ALREADY_REGISTERED)
                }
                else -> {
                    val raw = reply.errorText
                    // For example, a 400 with body {"code":"insufficient_funds"} fails with
                    // "insufficient_funds", and any 429 fails with "rate_limited".
                    val parsed = parseTransferError(raw, reply.status)
                    Result.failure(Exception(parsed))
                }
            }
        } catch (e: CancellationException) {
            // java.util.concurrent.CancellationException is a subclass of Exception, so this catch
            // must come first or coroutine cancellation would be swallowed into a failure.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun previewTransferFee(
        asset: String,
        amount: Double
    ): Result<TransferFeePreviewResponse> {
        return try {
            // The amount is sent as Double.toString text, so 1.5 goes as "1.5" but 0.0000001 goes
            // as "1.0E-7".
            val resp = walletApi.transferFeePreview(asset, amount.toString())
            if (resp.isSuccessful) {
                val body = resp.body()
                if (body != null) Result.success(body) else Result.failure(Exception("empty response"))
            } else {
                val raw = resp.errorBody()?.string()
                Result.failure(Exception(parseWalletError(raw, resp.code(), "fee_preview_error")))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getMultiAssetBalances(): Result<List<AssetBalanceDto>> {
        return try {
            val resp = walletApi.getBalances()
            if (resp.isSuccessful) {
                // A missing body or missing balances list gives an empty list, so callers cannot
                // tell "no assets" from "no body".
                Result.success(resp.body()?.balances ?: emptyList())
            } else {
                val raw = resp.errorBody()?.string()
                Result.failure(Exception(parseWalletError(raw, resp.code(), "balances_error")))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getWalletPortfolio(): Result<BalancesResponse> {
        return try {
            val resp = walletApi.getBalances()
            if (resp.isSuccessful) {
                // Same endpoint as getMultiAssetBalances, but here a null body is a failure
                // instead of an empty result.
                resp.body()?.let { Result.success(it) } ?: Result.failure(Exception("empty response"))
            } else {
                val raw = resp.errorBody()?.string()
                Result.failure(Exception(parseWalletError(raw, resp.code(), "balances_error")))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getTransferHistory(
        asset: String,
        direction: String,
        limit: Int,
        offset: Int
    ): Result<TransferHistoryResponseDto> {
        return try {
            // Filters and paging values are passed through unchecked; the server decides what
            // out-of-range limit or offset values mean.
            val resp = walletApi.getTransferHistory(asset, direction, limit, offset)
            if (resp.isSuccessful) {
                resp.body()?.let { Result.success(it) } ?: Result.failure(Exception("empty response"))
            } else {
                val raw = resp.errorBody()?.string()
                Result.failure(Exception(parseWalletError(raw, resp.code(), "history_error")))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getTransferLimits(): Result<TransferLimitsResponse> {
        return try {
            val resp = walletApi.getTransferLimits()
            if (resp.isSuccessful) {
                resp.body()?.let { Result.success(it) } ?: Result.failure(Exception("empty response"))
            } else {
                val raw = resp.errorBody()?.string()
                Result.failure(Exception(parseWalletError(raw, resp.code(), "limits_error")))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getRecentRecipients(): Result<List<RecentRecipientResponse>> {
        return try {
            val resp = walletApi.getRecentRecipients()
            if (resp.isSuccessful) {
                // A null body is treated as no recent recipients rather than as an error.
                Result.success(resp.body() ?: emptyList())
            } else {
                val raw = resp.errorBody()?.string()
                Result.failure(Exception(parseWalletError(raw, resp.code(), "recent_recipients_error")))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getTransferById(id: Long): Result<TransferDetailResponse> {
        return try {
            val resp = walletApi.getTransferById(id)
            if (resp.isSuccessful) {
                resp.body()?.let { Result.success(it) } ?: Result.failure(Exception("empty response"))
            } else {
                val raw = resp.errorBody()?.string()
                // 404 is reported as a missing transfer rather than a generic error.
                if (resp.code() == 404) {
                    Result.failure(Exception("Transfer not found"))
                } else {
                    Result.failure(Exception(parseWalletError(raw, resp.code(), "transfer_detail_error")))
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private fun parseTransferError(body: String?, code: Int): String {
        // A 429 returns a fixed code before the body is read. Otherwise the MutationOutcome error
        // code wins, then parseErrorBody, and a 500 with an empty body gives "transfer_error:500".
        if (code == 429) return "rate_limited"
        val errorCode = MutationOutcome.errorCode(body)
            .ifBlank { parseErrorBody(body) }
        return errorCode.ifBlank { "transfer_error:$code" }
    }

    private fun parseWalletError(body: String?, code: Int, prefix: String): String {
        // Unlike parseTransferError, a 429 here yields a readable sentence instead of a code.
        // Otherwise an empty body on a 503 from limits gives "limits_error:503".
        if (code == 429) return "Too many requests. Please wait and try again."
        return parseErrorBody(body).ifBlank { "$prefix:$code" }
    }

    // Prefers "code", then "error", then "message"; falls back to the raw body.
    private fun parseErrorBody(body: String?): String {
        // Null and whitespace-only bodies both become "", which lets the callers' ifBlank fall
        // back to their own default.
        val raw = body?.trim() ?: ""
        if (raw.isBlank()) return ""
        return try {
            // optString returns "" for a missing key, so {"message":"x"} yields "x" and {} yields
            // the raw text "{}".
            val json = JSONObject(raw)
            json.optString("code").ifBlank {
                json.optString("error").ifBlank {
                    json.optString("message").ifBlank { raw }
                }
            }
        } catch (_: Exception) {
            // Non-object text, such as a plain-text or HTML error page, makes JSONObject throw;
            // the trimmed raw body is returned as the message.
            raw
        }
    }

    /**
     * Both constants are used only by transferFunds; every other status check in this class uses
     * plain numbers.
     */
    private companion object {
        // 202 Accepted: transfer accepted but pending approval
        const val HTTP_ACCEPTED = 202
        // 409 with a duplicate error code: transfer already registered
        const val HTTP_CONFLICT = 409
    }
}
