/*
 * Wraps the admin finance calls of AdminApi in suspending methods that return Result values
 * instead of throwing. Each method follows one path: switch to the IO dispatcher, make one API
 * call, and on a successful response either map the body DTO to a domain model or read a success
 * flag. A failed response becomes an AppError carrying the status code and a message from
 * AdminRepositoryHelpers. Other exceptions become an AppError with the thrown exception as cause,
 * while coroutine cancellation is rethrown. The class keeps no mutable state besides the injected
 * API, so the methods need no particular call order.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.core.network.api.AdminApi
import com.raldenor.core.network.model.admin.RejectRequest
import com.raldenor.core.network.model.admin.ReverseRequest
import com.raldenor.domain.server.model.AdminFinanceOverview
import com.raldenor.domain.server.model.AdminProviderWithdrawal
import com.raldenor.domain.server.model.AdminProviderWithdrawalPage
import com.raldenor.domain.server.model.AdminTransfer
import com.raldenor.domain.server.model.AdminTransferPage
import com.raldenor.domain.server.model.AdminWithdrawal
import com.raldenor.domain.server.model.AdminWithdrawalPage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.util.concurrent.CancellationException

/**
 * Callers receive API and parsing exceptions as Result.Error; only CancellationException and
 * throwables that are not Exceptions escape these methods.
 */
class AdminFinanceImpl(
    private val adminApi: AdminApi
) {

    /**
     * Runs the call on Dispatchers.IO so the network work does not occupy the caller's dispatcher;
     * the value of the try expression is what withContext returns.
     */
    suspend fun getFinanceOverview(): Result<AdminFinanceOverview> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getFinanceOverview()
            if (response.isSuccessful) {
                val dto = response.body()
                // A successful response with no body counts as an error here, unlike the action
                // methods below, which treat a missing body as success.
                if (dto != null) {
                    Result.Success(
                        AdminFinanceOverview(
                            pendingWithdrawals = dto.pendingWithdrawals,
                            approvedToday = dto.approvedToday,
                            failedToday = dto.failedToday,
                            volumeToday = dto.volumeToday,
                            pendingTransfers = dto.pendingTransfers
                        )
                    )
                } else {
                    // No status code is passed here, unlike the failed-status branch below.
                    Result.Error(AppError(message = "Empty response"))
                }
            } else {
                // For a non-successful status such as 403, the error keeps code 403 plus whatever
                // message extractErrorMessage derives from the response.
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = AdminRepositoryHelpers.extractErrorMessage(response)
                    )
                )
            }
        } catch (e: CancellationException) {
            // On the JVM this is the type coroutines use for cancellation; rethrowing it lets
            // withContext and the caller's scope cancel normally. It must be caught before
            // Exception, because it is a subclass that the generic catch would otherwise turn into
            // Result.Error.
            throw e
        } catch (e: Exception) {
            // An exception without a message gets the text "Unknown error", and the original is
            // kept as the cause.
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * status is forwarded unchanged, including null, and page is forwarded as given with no range
     * check here.
     */
    suspend fun getWithdrawals(status: String?, page: Int): Result<AdminWithdrawalPage> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getWithdrawals(status, page)
            if (response.isSuccessful) {
                val dto = response.body()
                if (dto != null) {
                    // Copies each DTO item field by field; an empty items list still yields
                    // Success with an empty page.
                    val items = dto.items.map { item ->
                        AdminWithdrawal(
                            id = item.id,
                            userId = item.userId,
                            userEmail = item.userEmail,
                            amount = item.amount,
                            currency = item.currency,
                            walletAddress = item.walletAddress,
                            status = item.status,
                            txHash = item.txHash,
                            requestedAt = item.requestedAt,
                            processedAt = item.processedAt
                        )
                    }
                    // total and page come from the server body, not from the page argument, so
                    // they reflect what the server actually returned.
                    Result.Success(
                        AdminWithdrawalPage(
                            items = items,
                            total = dto.total,
                            page = dto.page
                        )
                    )
                } else {
                    Result.Error(AppError(message = "Empty response"))
                }
            } else {
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = AdminRepositoryHelpers.extractErrorMessage(response)
                    )
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * reason is wrapped in RejectRequest as the request body; neither id nor reason is checked
     * here.
     */
    suspend fun rejectWithdrawal(id: String, reason: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.rejectWithdrawal(id, RejectRequest(reason))
            if (response.isSuccessful) {
                val body = response.body()
                // A success status with no body gives Success(true), while a body with success =
                // false gives Success(false), which is still not an Error. Callers must therefore
                // check the Boolean as well as the Result type.
                Result.Success(body?.success ?: true)
            } else {
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = AdminRepositoryHelpers.extractErrorMessage(response)
                    )
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Same flow as rejectWithdrawal, but only the id is sent, with no request body object.
     */
    suspend fun retryWithdrawal(id: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.retryWithdrawal(id)
            if (response.isSuccessful) {
                val body = response.body()
                Result.Success(body?.success ?: true)
            } else {
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = AdminRepositoryHelpers.extractErrorMessage(response)
                    )
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Mirrors getWithdrawals for transfers, with the same null-body and error handling.
     */
    suspend fun getTransfers(status: String?, page: Int): Result<AdminTransferPage> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getTransfers(status, page)
            if (response.isSuccessful) {
                val dto = response.body()
                if (dto != null) {
                    // canReverse is copied as the server reports it; this method does not derive
                    // it.
                    val items = dto.items.map { item ->
                        AdminTransfer(
                            id = item.id,
                            fromUserId = item.fromUserId,
                            fromUserEmail = item.fromUserEmail,
                            toUserId = item.toUserId,
                            toUserEmail = item.toUserEmail,
                            asset = item.asset,
                            amount = item.amount,
                            fee = item.fee,
                            status = item.status,
                            createdAt = item.createdAt,
                            canReverse = item.canReverse
                        )
                    }
                    Result.Success(
                        AdminTransferPage(
                            items = items,
                            total = dto.total,
                            page = dto.page
                        )
                    )
                } else {
                    Result.Error(AppError(message = "Empty response"))
                }
            } else {
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = AdminRepositoryHelpers.extractErrorMessage(response)
                    )
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * As with the other actions, a success response without a body maps to Success(true).
     */
    suspend fun approveTransfer(id: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.approveTransfer(id)
            if (response.isSuccessful) {
                val body = response.body()
                Result.Success(body?.success ?: true)
            } else {
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = AdminRepositoryHelpers.extractErrorMessage(response)
                    )
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Uses the same RejectRequest type as rejectWithdrawal, so both rejections send the same body
     * shape.
     */
    suspend fun rejectTransfer(id: String, reason: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.rejectTransfer(id, RejectRequest(reason))
            if (response.isSuccessful) {
                val body = response.body()
                Result.Success(body?.success ?: true)
            } else {
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = AdminRepositoryHelpers.extractErrorMessage(response)
                    )
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Wraps its reason in ReverseRequest rather than RejectRequest.
     */
    suspend fun reverseTransfer(id: String, reason: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.reverseTransfer(id, ReverseRequest(reason))
            if (response.isSuccessful) {
                val body = response.body()
                Result.Success(body?.success ?: true)
            } else {
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = AdminRepositoryHelpers.extractErrorMessage(response)
                    )
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Takes no status filter, only a page number.
     */
    suspend fun getProviderWithdrawals(page: Int): Result<AdminProviderWithdrawalPage> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getProviderWithdrawals(page)
            if (response.isSuccessful) {
                val dto = response.body()
                if (dto != null) {
                    val items = dto.items.map { item ->
                        AdminProviderWithdrawal(
                            id = item.id,
                            providerId = item.providerId,
                            providerEmail = item.providerEmail,
                            amount = item.amount,
                            status = item.status,
                            requestedAt = item.requestedAt
                        )
                    }
                    // This page type carries only items and total; the requested page number is
                    // not echoed back, so callers must track it themselves.
                    Result.Success(
                        AdminProviderWithdrawalPage(
                            items = items,
                            total = dto.total
                        )
                    )
                } else {
                    // Follows the same empty-body rule as the other list methods.
                    Result.Error(AppError(message = "Empty response"))
                }
            } else {
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = AdminRepositoryHelpers.extractErrorMessage(response)
                    )
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Same conversion as the other methods: the message falls back to "Unknown error", and
            // the cause keeps the original exception.
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }
}
