package com.raldenor.data.support.api

import com.raldenor.data.support.dto.ArticleDto
import com.raldenor.data.support.dto.ArticleFeedbackRequest
import com.raldenor.data.support.dto.ArticlesResponse
import com.raldenor.data.support.dto.CategoriesResponse
import com.raldenor.data.support.dto.FeedbackRequest
import com.raldenor.data.support.dto.SupportInfoDto
import com.raldenor.data.support.dto.TicketDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Support endpoints: help-centre articles and categories, and ticket close, reopen and feedback;
 * tickets themselves and their messages are messaging conversations (MessagingApi).
 */
interface SupportApi {

    @GET("api/v1/support/articles")
    suspend fun getArticles(
        @Query("category") category: String?,
        @Query("lang") lang: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Response<ArticlesResponse>

    @GET("api/v1/support/articles/search")
    suspend fun searchArticles(
        @Query("q") query: String,
        @Query("lang") lang: String,
        @Query("limit") limit: Int
    ): Response<ArticlesResponse>

    @GET("api/v1/support/articles/{id}")
    suspend fun getArticle(@Path("id") id: String): Response<ArticleDto>

    @POST("api/v1/support/articles/{id}/feedback")
    suspend fun markArticleHelpful(@Path("id") id: String, @Body request: ArticleFeedbackRequest): Response<Unit>

    @GET("api/v1/support/categories")
    suspend fun getCategories(@Query("lang") lang: String): Response<CategoriesResponse>

    @POST("api/v1/support/tickets/{id}/close")
    suspend fun closeTicket(@Path("id") id: String): Response<TicketDto>

    @POST("api/v1/support/tickets/{id}/reopen")
    suspend fun reopenTicket(@Path("id") id: String): Response<TicketDto>

    @POST("api/v1/support/tickets/{id}/feedback")
    suspend fun submitFeedback(@Path("id") ticketId: String, @Body request: FeedbackRequest): Response<Unit>

    @GET("api/v1/support/info")
    suspend fun getSupportInfo(): Response<SupportInfoDto>
}
