/*
 * Declares Retrofit suspend endpoints for token price and history, wallet balance and
 * transactions, wallet address binding and withdrawals. Each call returns a raw Response, so
 * callers must check the status and body themselves, because non-2xx codes do not throw. The
 * MemGuard binding endpoints exchange untyped JsonObject bodies, and their outcome is read back by
 * client intent id.
 */
package com.raldenor.feature.profile.data

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TokenApi {

    /**
     * Every price fetch sends the X-No-Retry: true request header.
     */
    @GET("api/v1/token/price")
    @Headers("X-No-Retry: true")
    suspend fun getTokenPrice(): Response<TokenPriceResponse>

    @GET("api/v1/token/overview")
    suspend fun getTokenOverview(): Response<TokenOverviewResponse>

    /**
     * Period is sent as a query string and defaults to 24h when omitted.
     */
    @GET("api/v1/token/price/history")
    suspend fun getPriceHistory(
        @Query("period") period: String = "24h"
    ): Response<PriceHistoryResponse>

    @GET("api/v1/wallet/balance")
    suspend fun getWalletBalance(): Response<WalletBalanceResponse>

    /**
     * Limit/offset paging with defaults of 20 and 0, so a bare call sends limit=20&offset=0.
     */
    @GET("api/v1/wallet/transactions")
    suspend fun getTransactions(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0
    ): Response<TransactionsResponse>

    // 钱包地址管理
    @GET("api/v1/wallet/address")
    suspend fun getWalletAddress(): Response<WalletAddressResponse>

    @POST("api/v1/wallet/address")
    suspend fun saveWalletAddress(
        @Body request: SaveWalletAddressRequest
    ): Response<SaveWalletAddressResponse>

    @HTTP(method = "DELETE", path = "api/v1/wallet/address", hasBody = true)
    suspend fun disconnectWallet(
        @Body request: DisconnectWalletRequest
    ): Response<Unit>

    @POST("api/v1/wallet/challenge")
    suspend fun requestWalletChallenge(
        @Body request: WalletChallengeRequest
    ): Response<WalletChallengeResponse>

    /**
     * The integrity token is passed on each call, and the body is an unchecked JsonObject.
     */
    @POST("api/v1/wallet/memguard-bind/challenge")
    suspend fun prepareMemGuardWalletSign(
        @Header("X-Integrity-Token") integrityToken: String,
        @Body request: JsonObject
    ): Response<JsonObject>

    @POST("api/v1/wallet/memguard-bind/confirm")
    suspend fun confirmMemGuardWalletSign(
        @Header("X-Integrity-Token") integrityToken: String,
        @Body request: JsonObject
    ): Response<JsonObject>

    /**
     * Retrofit URL-encodes the client intent id into the path segment.
     */
    @GET("api/v1/wallet/memguard-bind/{client_intent_id}")
    suspend fun getMemGuardWalletSignOutcome(
        @Path("client_intent_id") clientIntentId: String
    ): Response<JsonObject>

    // 提币申请
    @POST("api/v1/wallet/withdraw")
    suspend fun requestWithdrawal(
        @Body request: WithdrawalRequest
    ): Response<WithdrawalResponse>

    // 发送提币 KYC 验证码
    @POST("api/v1/wallet/withdraw/kyc/send")
    suspend fun sendWithdrawalKycCode(): Response<SendWithdrawalKycCodeResponse>
}
