/*
 * Wraps the admin promo endpoints of AdminApi as suspend calls that run on the IO dispatcher and
 * return Result instead of throwing. Each method makes one API call. It maps a successful response
 * into domain values, and turns a non-success HTTP response into an AppError that carries the
 * status code and a message from extractErrorMessage. Any other exception becomes an AppError with
 * no code. Cancellation is rethrown so it still reaches the calling coroutine. The only state is
 * the injected adminApi, so the methods can be called in any order.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.core.network.api.AdminApi
import com.raldenor.core.network.model.admin.AdminCreatePromoRequest
import com.raldenor.data.server.repository.AdminRepositoryHelpers.extractErrorMessage
import com.raldenor.domain.server.model.AdminPromoEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Promo event management methods for admin operations.
 */
class AdminPromoImpl(
    private val adminApi: AdminApi,
) {

    /**
     * A successful response with no body is treated as an empty list, not an error. Each item is
     * copied field by field into AdminPromoEvent, with no validation or reordering.
     */
    suspend fun getAdminPromos(): Result<List<AdminPromoEvent>> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getAdminPromos()
            if (response.isSuccessful) {
                val body = response.body()
                if (body == null) {
                    Result.Success(emptyList())
                } else {
                    Result.Success(
                        body.items.map { dto ->
                            AdminPromoEvent(
                                id = dto.id,
                                name = dto.name,
                                description = dto.description,
                                multiplier = dto.multiplier,
                                startsAt = dto.startsAt,
                                endsAt = dto.endsAt,
                                isActive = dto.isActive,
                                isLive = dto.isLive,
                                createdAt = dto.createdAt,
                            )
                        },
                    )
                }
            } else {
                // The message gets an operation prefix, so a 429 reads "Get promos failed: Too
                // many requests. Please wait and try again."
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = "Get promos failed: ${response.extractErrorMessage()}",
                    ),
                )
            }
        } catch (e: CancellationException) {
            // This catch must come before the generic Exception catch. Otherwise a cancelled
            // coroutine would be swallowed and reported as an ordinary Result.Error.
            throw e
        } catch (e: Exception) {
            // Falls back to "Unknown error" when the exception has no message; no HTTP code is set
            // because no response was received.
            Result.Error(
                AppError(message = e.message ?: "Unknown error", cause = e),
            )
        }
    }

    /**
     * The arguments go into the request unchanged, so startsAt and endsAt must already be in
     * whatever string format the server expects. On success the response body is ignored.
     */
    suspend fun createAdminPromo(
        name: String,
        description: String,
        multiplier: Double,
        startsAt: String,
        endsAt: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val request = AdminCreatePromoRequest(
                name = name,
                description = description,
                multiplier = multiplier,
                startsAt = startsAt,
                endsAt = endsAt,
            )
            val response = adminApi.createAdminPromo(request)
            if (response.isSuccessful) {
                Result.Success(Unit)
            } else {
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = "Create promo failed: ${response.extractErrorMessage()}",
                    ),
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(
                AppError(message = e.message ?: "Unknown error", cause = e),
            )
        }
    }

    /**
     * Returns the promo's active flag after the toggle, as reported by the server.
     */
    suspend fun toggleAdminPromo(promoId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.toggleAdminPromo(promoId)
            if (response.isSuccessful) {
                val body = response.body()
                // A successful response without a body reports false, which looks the same as a
                // promo that was switched off.
                Result.Success(body?.isActive ?: false)
            } else {
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = "Toggle promo failed: ${response.extractErrorMessage()}",
                    ),
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(
                AppError(message = e.message ?: "Unknown error", cause = e),
            )
        }
    }
}
