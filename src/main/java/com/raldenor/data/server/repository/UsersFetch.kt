/*
 * Loads one page of users matching the search text and maps the response to PaginatedUsers inside
 * Result. A fixed page size of 50 sets the offset from the one-based page. A null body, a non-2xx
 * reply or any thrown exception other than cancellation becomes Result.Error.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.model.PaginatedUsers

import java.util.concurrent.CancellationException

internal class UsersFetch(
    private val page: Int,
    private val impl: AdminUsersImpl,
    private val search: String,
) {
    suspend operator fun invoke(): Result<PaginatedUsers> {
        return try {
            val limit = 50
            // Page 1 maps to offset 0 and page 4 to offset 150.
            val offset = (page - 1) * limit
            val r = impl.adminApi.getUsers(
                search,
                limit = limit,
                offset = offset,
            )
            // A non-2xx reply keeps its HTTP code and message in the AppError.
            if (r.isSuccessful) {
                val d = r.body()
                if (d != null) Result.Success(impl.toDomain(d))
                else Result.Error(AppError(message = "Empty response"))
            } else Result.Error(AppError(r.code(), r.message()))
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", cause = e)) }
    }
}
