/*
 * Declares the suspend data-access contract for the support area: help articles and categories,
 * tickets with their messages and feedback, and general support info. Every operation returns a
 * Kotlin Result that wraps either the value or a failure, and language-aware calls default to
 * "ru".
 */
package com.raldenor.domain.support.repository

import com.raldenor.domain.support.model.Article
import com.raldenor.domain.support.model.ArticleListResult
import com.raldenor.domain.support.model.ArticleSummary
import com.raldenor.domain.support.model.Category
import com.raldenor.domain.support.model.Message
import com.raldenor.domain.support.model.MessageListResult
import com.raldenor.domain.support.model.SupportInfo
import com.raldenor.domain.support.model.Ticket
import com.raldenor.domain.support.model.TicketListResult

interface SupportRepository {
    // Articles
    suspend fun getArticles(category: String? = null, lang: String = "ru", page: Int = 1, limit: Int = 20): Result<ArticleListResult>
    suspend fun getArticle(id: String): Result<Article>
    /**
     * Search yields summaries rather than full articles, capped at 10 by default.
     */
    suspend fun searchArticles(query: String, lang: String = "ru", limit: Int = 10): Result<List<ArticleSummary>>
    suspend fun markArticleHelpful(articleId: String, isHelpful: Boolean, comment: String? = null): Result<Unit>

    // Categories
    suspend fun getCategories(lang: String = "ru"): Result<List<Category>>

    // Tickets
    suspend fun createTicket(
        category: String,
        subject: String,
        description: String,
        priority: String = "normal",
        deviceInfo: String? = null,
        appVersion: String? = null,
        osVersion: String? = null
    ): Result<Ticket>
    /**
     * Pages default to 1 with 20 tickets each; status is a plain string here, not a TicketStatus.
     */
    suspend fun getTickets(page: Int = 1, limit: Int = 20, status: String? = null): Result<TicketListResult>
    suspend fun getTicket(id: String): Result<Ticket>
    /**
     * Message pages default to 50 items, more than the 20 used for tickets.
     */
    suspend fun getMessages(ticketId: String, page: Int = 1, limit: Int = 50): Result<MessageListResult>
    /**
     * contentType defaults to "text"; attachmentIds stays null when nothing is attached.
     */
    suspend fun sendMessage(ticketId: String, content: String, contentType: String = "text", attachmentIds: List<String>? = null): Result<Message>
    suspend fun closeTicket(id: String): Result<Ticket>
    suspend fun reopenTicket(id: String): Result<Ticket>
    /**
     * rating is a plain Int with no range fixed by this contract; wasHelpful defaults to true.
     */
    suspend fun submitFeedback(ticketId: String, rating: Int, comment: String? = null, wasHelpful: Boolean = true): Result<Unit>

    // Info
    suspend fun getSupportInfo(): Result<SupportInfo>
}
