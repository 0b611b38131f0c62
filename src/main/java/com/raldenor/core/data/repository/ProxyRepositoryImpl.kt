/*
 * Wraps each bandwidth API call in a Result. A non-2xx response or any thrown error becomes
 * Result.failure, while coroutine cancellation is rethrown so the caller's scope still stops. All
 * four methods share this try/catch shape and use only the injected BandwidthApi, with no state of
 * their own, so they can be called in any order.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.network.api.BandwidthApi
import com.raldenor.core.network.model.bandwidth.BandwidthPlanResponse
import com.raldenor.core.network.model.bandwidth.BandwidthSubscriptionResponse
import com.raldenor.core.network.model.bandwidth.BandwidthUsageResponse
import com.raldenor.core.network.model.bandwidth.SubscribeBandwidthRequest
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProxyRepositoryImpl @Inject constructor(
    private val bandwidthApi: BandwidthApi
) : ProxyRepository {

    override suspend fun getPlans(): Result<List<BandwidthPlanResponse>> {
        return try {
            val response = bandwidthApi.getPlans()
            if (!response.isSuccessful) {
                // The HTTP status code is appended to the message, so a 404 gives a failure whose
                // message ends in ": 404". The catch below turns this into Result.failure.
                throw Exception("Не удалось загрузить планы: ${response.code()}")
            }
            // A successful response with no body counts as an empty plan list rather than an
            // error.
            Result.success(response.body() ?: emptyList())
        } catch (e: Throwable) {
            // Coroutine cancellation uses this same exception class. Because the catch takes every
            // Throwable, without this rethrow cancellation would be swallowed into a failure.
            if (e is CancellationException) throw e
            Result.failure(e)
        }
    }

    override suspend fun subscribe(planId: String): Result<BandwidthSubscriptionResponse> {
        return try {
            val response = bandwidthApi.subscribe(SubscribeBandwidthRequest(planId))
            if (!response.isSuccessful) {
                throw Exception("Ошибка подписки: ${response.code()}")
            }
            // Unlike the list calls, a missing body here is a failure, since there is no empty
            // subscription to fall back on.
            val body = response.body()
                ?: throw Exception("Пустой ответ сервера")
            Result.success(body)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(e)
        }
    }

    override suspend fun getMySubscriptions(): Result<List<BandwidthSubscriptionResponse>> {
        return try {
            val response = bandwidthApi.getMySubscriptions()
            if (!response.isSuccessful) {
                throw Exception("Не удалось загрузить подписки: ${response.code()}")
            }
            Result.success(response.body() ?: emptyList())
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(e)
        }
    }

    override suspend fun getUsage(subscriptionId: String): Result<BandwidthUsageResponse> {
        return try {
            val response = bandwidthApi.getUsage(subscriptionId)
            if (!response.isSuccessful) {
                throw Exception("Не удалось загрузить статистику: ${response.code()}")
            }
            val body = response.body()
                ?: throw Exception("Пустой ответ сервера")
            Result.success(body)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(e)
        }
    }
}
