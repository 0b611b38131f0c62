/*
 * Fetches the investor dashboard from InvestorCabinetApi in the background and saves it as one
 * CachedInvestorEntity through CachedInvestorDao, so the investor cabinet can show the last
 * snapshot. It uses the same TokenProvider checks and the same mapping from outcome to WorkManager
 * Result as the inbox sync worker. Amounts are stored as decimal strings and stamped with the
 * local time of the sync.
 */
package com.raldenor.app.worker

import android.content.Context

import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.raldenor.core.data.room.dao.CachedInvestorDao
import com.raldenor.core.data.room.entity.CachedInvestorEntity
import com.raldenor.core.network.api.InvestorCabinetApi
import com.raldenor.core.network.auth.TokenProvider

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import java.io.IOException
import java.math.BigDecimal
import java.util.concurrent.CancellationException

import timber.log.Timber

/**
 * WorkManager worker that syncs investor dashboard data from the
 * backend. Writes the latest snapshot to Room so the investor cabinet
 * can display cached data.
 * Retries on IOException and rethrows CancellationException.
 */
@HiltWorker
class InvestorSyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val investorApi: InvestorCabinetApi,
    private val cachedInvestorDao: CachedInvestorDao,
    private val tokenProvider: TokenProvider,
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        // A signed-out user is not an error, so the run succeeds without calling the API.
        if (!tokenProvider.isAuthenticated()) {
            Timber.d("Not authenticated, skipping")
            return Result.success()
        }
        // A token that looks expired leads to a retry rather than a request that would likely be
        // rejected.
        if (!tokenProvider.isTokenLikelyValid()) {
            Timber.d("Token likely expired, retrying later")
            return Result.retry()
        }
        return try {
            val response = investorApi.getDashboard()
            if (response.isSuccessful) {
                val dashboard = response.body()
                if (dashboard != null) {
                    // Each amount goes through its string form into BigDecimal and is saved with
                    // toPlainString, which never uses exponent notation: a value printed as
                    // "1.0E-4" is stored as "0.00010". updatedAt records when this device synced,
                    // not when the server computed the figures.
                    val entity = CachedInvestorEntity(
                        totalGrossIncomeUsd = BigDecimal(dashboard.totalGrossIncomeUsd.toString()).toPlainString(),
                        totalNetIncomeUsd = BigDecimal(dashboard.totalNetIncomeUsd.toString()).toPlainString(),
                        incomeTodayUsd = BigDecimal(dashboard.incomeTodayUsd.toString()).toPlainString(),
                        income7dUsd = BigDecimal(dashboard.income7dUsd.toString()).toPlainString(),
                        income30dUsd = BigDecimal(dashboard.income30dUsd.toString()).toPlainString(),
                        updatedAt = System.currentTimeMillis(),
                    )
                    // Runs only when a body arrived; a null body leaves the previous snapshot in
                    // Room and still returns success.
                    cachedInvestorDao.upsert(entity)
                    Timber.d("Investor data synced: today=${dashboard.incomeTodayUsd}")
                }
                Result.success()
            } else {
                Timber.w("API error: ${response.code()}")
                // A 401 is ended as success so WorkManager does not keep rescheduling it; any
                // other non-2xx code is retried.
                if (response.code() == 401) Result.success() else Result.retry()
            }
        } catch (e: IOException) {
            Timber.w(e, "Network error")
            Result.retry()
        } catch (e: CancellationException) {
            // Rethrown ahead of the generic Exception catch so that cancelled work stops instead
            // of being marked as failed.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Unexpected error")
            // Unexpected errors end as failure, which WorkManager does not retry.
            Result.failure()
        }
    }
    companion object {
        /**
         * Public name for this work; the worker itself never reads it.
         */
        const val WORK_NAME = "investor_sync"
    }
}
