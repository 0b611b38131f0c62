/*
 * Fetches the balance through MeBalanceApi and turns every outcome into a Result. Success carries
 * the body. An empty body or a non-2xx status becomes an Exception naming the status code and
 * error text, and any other thrown Exception becomes a failure as well.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.network.api.MeBalanceApi
import com.raldenor.core.network.api.MeBalanceDto
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.ResponseBody
import retrofit2.Response

@Singleton
class MeBalanceRepositoryImpl @Inject constructor(
    private val meBalanceApi: MeBalanceApi,
) : MeBalanceRepository {
    override suspend fun getMeBalance(): Result<MeBalanceDto> = try {
        val response: Response<MeBalanceDto> = meBalanceApi.getMeBalance()
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null) {
                Result.success(body)
            } else {
                Result.failure(Exception("me_balance: empty response body"))
            }
        } else {
            val code = response.code()
            val errorBody: ResponseBody? = response.errorBody()
            // string() consumes the error body; an absent error body yields "no body".
            val text = errorBody?.string() ?: "no body"
            Result.failure(Exception("me_balance HTTP $code: $text"))
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
