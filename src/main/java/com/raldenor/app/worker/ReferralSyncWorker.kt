/*
 * Refreshes the locally cached referral dashboard from the referral API. It uses the same gating
 * as the push poll: no session means success, and a likely-expired token means retry. After a
 * successful response, one CachedReferralEntity is upserted, stamped with the current time. A 401
 * or a missing body ends the run quietly. Network errors are retried, and other exceptions fail
 * the run.
 */
package com.raldenor.app.worker

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.raldenor.core.data.room.dao.CachedReferralDao
import com.raldenor.core.data.room.entity.CachedReferralEntity
import com.raldenor.core.network.api.ReferralApi
import com.raldenor.core.network.auth.TokenProvider
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import timber.log.Timber
import java.io.IOException
import java.math.BigDecimal
import java.util.concurrent.CancellationException

/**
 * Background sync for referral dashboard data.
 * Fetches stats from the API and updates the local Room cache.
 */
@HiltWorker
class ReferralSyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val referralApi: ReferralApi,
    private val cachedReferralDao: CachedReferralDao,
    private val tokenProvider: TokenProvider,
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        if (!tokenProvider.isAuthenticated()) {
            Timber.d("Not authenticated, skipping")
            return Result.success()
        }

        if (!tokenProvider.isTokenLikelyValid()) {
            Timber.d("Token likely expired, retrying later")
            return Result.retry()
        }

        return try {
            val response = referralApi.getDashboard()
            if (!response.isSuccessful) {
                Timber.w("API error: ${response.code()}")
                // A 401 is treated as success so the job stops instead of retrying; other HTTP
                // errors retry.
                return if (response.code() == 401) Result.success() else Result.retry()
            }

            // With an empty body the cache is left untouched.
            val data = response.body() ?: return Result.success()

            // Only directReferrals fills activeReferrals. Earnings go through toString and
            // BigDecimal so they are stored as plain text: a value printing as 1.0E7 is stored as
            // 10000000. A missing rank stores a null currentRank.
            cachedReferralDao.upsert(
                CachedReferralEntity(
                    referralCode = data.code,
                    totalReferrals = data.stats.totalReferrals,
                    activeReferrals = data.stats.directReferrals,
                    totalEarnings = BigDecimal(data.stats.totalEarnings.toString()).toPlainString(),
                    currentRank = data.rank?.name,
                    updatedAt = System.currentTimeMillis(),
                )
            )
            Timber.d("Referral data synced: total=${data.stats.totalReferrals}")
            Result.success()
        } catch (e: IOException) {
            Timber.w(e, "Network error")
            Result.retry()
        } catch (e: CancellationException) {
            // This sits before the generic catch so that cancellation propagates instead of
            // becoming a failure.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Unexpected error")
            // Unexpected errors return failure, so this run is not retried.
            Result.failure()
        }
    }

    companion object {
        const val WORK_NAME = "referral_sync"
    }
}
