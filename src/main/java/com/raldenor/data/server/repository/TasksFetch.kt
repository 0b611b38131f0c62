/*
 * Loads one page of admin tasks with a given status and returns it as a domain PaginatedTasks
 * inside Result. Page number and a fixed limit of 50 give the offset. Failed responses, a null
 * body and thrown exceptions each become Result.Error rather than escaping the call.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.model.PaginatedTasks

import java.util.concurrent.CancellationException

internal class TasksFetch(
    private val page: Int,
    private val impl: AdminUsersImpl,
    private val status: String,
) {
    suspend operator fun invoke(): Result<PaginatedTasks> {
        // CancellationException is rethrown before the generic catch, so cancelling the caller's
        // coroutine is not reported as an error.
        return try {
            val limit = 50
            // With limit 50, page 2 requests items from offset 50 onward.
            val offset = (page - 1) * limit
            val r = impl.adminApi.getTasks(
                status,
                limit = limit,
                offset = offset,
            )
            if (r.isSuccessful) {
                val d = r.body()
                if (d != null) Result.Success(impl.toDomain(d))
                else Result.Error(AppError(message = "Empty response"))
            } else Result.Error(AppError(r.code(), r.message()))
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", cause = e)) }
    }
}
