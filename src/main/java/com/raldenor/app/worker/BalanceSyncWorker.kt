/*
 * Background sync that fetches billing info from the cabinet API, compares the new balance with
 * the one cached in Room, and stores the fresh figures. doWork first checks authentication and
 * token validity, then fetches and parses the response. notifyIfBalanceIncreased reads the cached
 * row before doWork upserts the new one, and that read-then-write order is what makes a delta
 * detectable. A missing login, an empty body or a 401 end as success; a likely-expired token, I/O
 * errors and other HTTP errors retry; unexpected exceptions fail.
 */
package com.raldenor.app.worker

import android.content.Context

import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.raldenor.app.notification.NotificationDispatcher
import com.raldenor.core.data.room.dao.CachedBalanceDao
import com.raldenor.core.data.room.entity.CachedBalanceEntity
import com.raldenor.core.network.api.CabinetApi
import com.raldenor.core.network.auth.TokenProvider

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import java.io.IOException
import java.math.BigDecimal
import java.util.concurrent.CancellationException

import timber.log.Timber

@HiltWorker
class BalanceSyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val cabinetApi: CabinetApi,
    private val cachedBalanceDao: CachedBalanceDao,
    private val tokenProvider: TokenProvider,
    private val notificationDispatcher: NotificationDispatcher,
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        const val WORK_NAME = "balance_sync"
    }

    override suspend fun doWork(): Result {
        // Skip when user is not authenticated
        if (!tokenProvider.isAuthenticated()) {
            Timber.d("Not authenticated, skipping")
            // Success rather than retry, so an unauthenticated user does not cause repeated
            // attempts.
            return Result.success()
        }

        // Skip when token is likely expired, WorkManager will retry with backoff
        if (!tokenProvider.isTokenLikelyValid()) {
            Timber.d("Token likely expired, retrying later")
            return Result.retry()
        }

        return try {
            val response = cabinetApi.getBillingInfo()

            if (response.isSuccessful) {
                // A successful response with no body is treated as done, and the cache is left
                // untouched.
                val dto = response.body() ?: return Result.success()

                // Parse balance and total earned from response
                val newBalance = BigDecimal(dto.balance.toString()).toPlainString()
                // toPlainString keeps these stored strings free of exponent notation, so they can
                // be parsed back with BigDecimal later.
                val newPending = BigDecimal(dto.totalEarned.toString()).toPlainString()

                // Check for balance increase and notify BEFORE updating cache
                notifyIfBalanceIncreased(newBalance)

                // Upsert to Room after notification check
                cachedBalanceDao.upsert(
                    CachedBalanceEntity(
                        balance = newBalance,
                        pendingEarnings = newPending,
                        updatedAt = System.currentTimeMillis(),
                    ),
                )

                Timber.d("Balance synced: $newBalance")
                Result.success()
            } else {
                Timber.w("API error: ${response.code()}")
                // 401 is not retried
                if (response.code() == 401) Result.success() else Result.retry()
            }
        } catch (e: IOException) {
            Timber.w(e, "Network error")
            Result.retry()
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation is not swallowed by the generic Exception
            // handler below and turned into a failure.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Unexpected error")
            // Don't retry on permanent failures (parse errors, crashes, etc.)
            Result.failure()
        }
    }

    /**
     * Compares the newly fetched balance against the previously cached value
     * and shows a notification if the balance has increased.
     */
    private suspend fun notifyIfBalanceIncreased(newBalanceStr: String) {
        // Errors here are only logged, so a bad cached value never blocks the upsert that follows
        // in doWork.
        try {
            val newBalance = BigDecimal(newBalanceStr)
            // This is null on the first sync, when nothing is cached yet, so no notification is
            // shown then.
            val previous = cachedBalanceDao.getLatest()?.balance?.let { BigDecimal(it) }

            if (previous != null) {
                val delta = newBalance - previous
                if (delta > BigDecimal.ZERO) {
                    // Example: cached 10.50 and new 12.00 give a delta of 1.50, passed on as "1.5"
                    // with the balance "12".
                    val deltaStr = delta.stripTrailingZeros().toPlainString()
                    val balanceStr = newBalance.stripTrailingZeros().toPlainString()
                    notificationDispatcher.showBalanceChangeNotification(deltaStr, balanceStr)
                    Timber.d("Balance increased by $delta → notification shown")
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.w(e, "Failed to check balance delta")
        }
    }
}
