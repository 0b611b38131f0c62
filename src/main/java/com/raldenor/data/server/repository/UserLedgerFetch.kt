/*
 * Reads one page of a user's ledger for one currency and maps every entry to AdminLedgerEntry.
 * Pages here hold 20 entries, not the 50 used for nodes, tasks and users. Errors and exceptions
 * are reported through Result.Error.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.model.AdminLedgerEntry

import java.util.concurrent.CancellationException

internal class UserLedgerFetch(
    private val page: Int,
    private val impl: AdminUsersImpl,
    private val userId: String,
    private val currency: String,
) {
    suspend operator fun invoke(): Result<List<AdminLedgerEntry>> {
        return try {
            val limit = 20
            // With limit 20, page 2 starts at offset 20.
            val offset = (page - 1) * limit
            val r = impl.adminApi.getUserLedger(userId, currency, limit, offset)
            if (r.isSuccessful) {
                val d = r.body()
                // An empty entries list gives a successful empty list, not an error.
                if (d != null) Result.Success(d.entries.map { impl.toDomain(it) })
                else Result.Error(AppError(message = "Empty response"))
            } else Result.Error(AppError(r.code(), r.message()))
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", cause = e)) }
    }
}
