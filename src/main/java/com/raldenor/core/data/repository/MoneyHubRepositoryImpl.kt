/*
 * Fetches the money hub through the injected API and turns every outcome into a Result: a non-null
 * successful body becomes success, while an empty body, a non-success HTTP status or a thrown
 * exception becomes failure.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.network.api.MoneyHubApi
import com.raldenor.core.network.api.MoneyHubResponse
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MoneyHubRepositoryImpl @Inject constructor(
    private val moneyHubApi: MoneyHubApi
) : MoneyHubRepository {

    override suspend fun getMoneyHub(): Result<MoneyHubResponse> =
        try {
            val response = moneyHubApi.getMoneyHub()
            if (response.isSuccessful) {
                response.body()?.let { Result.success(it) }
                    ?: Result.failure(Exception("money_hub: empty response body"))
            } else {
                // The message carries the status code and the raw error body text.
                Result.failure(
                    Exception("money_hub HTTP ${response.code()}: ${response.errorBody()?.string() ?: "no body"}")
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than returned as a failure, so a cancelled coroutine
            // still stops. This catch must stay above the generic Exception catch.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
}
