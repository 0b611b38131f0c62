/*
 * Sets whether a user is active by calling the admin unban or ban endpoint. Deactivating sends the
 * given reason in a BanRequest. The result only reports success or failure; any response body is
 * ignored.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.core.network.model.admin.BanRequest

import java.util.concurrent.CancellationException

internal class UserToggle(
    private val active: Boolean,
    private val impl: AdminUsersImpl,
    private val userId: String,
    private val reason: String,
) {
    suspend operator fun invoke(): Result<Unit> {
        return try {
            // Activating lifts the ban; deactivating bans the user permanently.
            val r = if (active) impl.adminApi.unbanUser(userId)
            else impl.adminApi.banUser(userId, BanRequest(reason, null, true))
            // Only the HTTP status decides the outcome; a failure keeps its code and message.
            if (r.isSuccessful) Result.Success(Unit)
            else Result.Error(AppError(r.code(), r.message()))
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { Result.Error(AppError(message = e.message ?: "Unknown error", cause = e)) }
    }
}
