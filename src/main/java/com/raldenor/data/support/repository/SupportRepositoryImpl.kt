package com.raldenor.data.support.repository

import com.raldenor.core.network.api.CreateConversationRequest
import com.raldenor.core.network.api.MessagingApi
import com.raldenor.core.network.api.MessagingConversationDto
import com.raldenor.core.network.api.MessagingMessageDto
import com.raldenor.core.network.api.SendMessageRequest
import com.raldenor.data.support.api.SupportApi
import com.raldenor.data.support.dto.ArticleDto
import com.raldenor.data.support.dto.ArticleFeedbackRequest
import com.raldenor.data.support.dto.CategoryDto
import com.raldenor.data.support.dto.FeedbackRequest
import com.raldenor.data.support.dto.TicketDto
import com.raldenor.domain.support.model.Article
import com.raldenor.domain.support.model.ArticleListResult
import com.raldenor.domain.support.model.ArticleSummary
import com.raldenor.domain.support.model.Category
import com.raldenor.domain.support.model.Message
import com.raldenor.domain.support.model.MessageListResult
import com.raldenor.domain.support.model.SenderType
import com.raldenor.domain.support.model.SupportInfo
import com.raldenor.domain.support.model.Ticket
import com.raldenor.domain.support.model.TicketListResult
import com.raldenor.domain.support.model.TicketPriority
import com.raldenor.domain.support.model.TicketStatus
import com.raldenor.domain.support.model.WorkingHours
import com.raldenor.domain.support.repository.SupportRepository
import java.time.Instant
import java.time.OffsetDateTime
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response

/**
 * [SupportRepository] over [SupportApi]; a ticket is a messaging conversation of type "support"
 * (its id is the conversation id), kept through [MessagingApi]. An HTTP error becomes a failed Result holding an
 * [ApiException] with the status code and error body; network errors fail with their IOException.
 */
@Singleton
class SupportRepositoryImpl @Inject constructor(
    private val api: SupportApi,
    private val messagingApi: MessagingApi
) : SupportRepository {

    override suspend fun getArticles(category: String?, lang: String, page: Int, limit: Int): Result<ArticleListResult> =
        call({ api.getArticles(category, lang, page, limit) }) { body ->
            ArticleListResult(
                articles = body.articles.orEmpty().map { it.toSummary() },
                total = body.total,
                page = body.page ?: page,
                totalPages = body.totalPages ?: pages(body.total, limit)
            )
        }

    override suspend fun getArticle(id: String): Result<Article> = call({ api.getArticle(id) }) { it.toArticle() }

    override suspend fun searchArticles(query: String, lang: String, limit: Int): Result<List<ArticleSummary>> =
        call({ api.searchArticles(query, lang, limit) }) { body -> body.articles.orEmpty().map { it.toSummary() } }

    override suspend fun markArticleHelpful(articleId: String, isHelpful: Boolean, comment: String?): Result<Unit> =
        callUnit { api.markArticleHelpful(articleId, ArticleFeedbackRequest(isHelpful, comment)) }

    override suspend fun getCategories(lang: String): Result<List<Category>> =
        call({ api.getCategories(lang) }) { body -> body.categories.orEmpty().map { it.toCategory() } }

    override suspend fun createTicket(
        category: String,
        subject: String,
        description: String,
        priority: String,
        deviceInfo: String?,
        appVersion: String?,
        osVersion: String?
    ): Result<Ticket> =
        call({ messagingApi.createConversation(CreateConversationRequest("support", emptyList(), subject)) }) { it }.fold(
            { conv -> call({ messagingApi.sendMessage(conv.id, SendMessageRequest(textContent = description)) }) { conv.toTicket(category, priority) } },
            { Result.failure(it) })

    override suspend fun getTickets(page: Int, limit: Int, status: String?): Result<TicketListResult> =
        call({ messagingApi.listConversations(type = "support", limit = limit) }) { body ->
            val tickets = body.conversations.map { it.toTicket() }.filter { status == null || it.status.value == status }
            TicketListResult(tickets = tickets, total = tickets.size, page = 1, totalPages = 1)
        }

    override suspend fun getTicket(id: String): Result<Ticket> =
        getTickets(limit = 100).mapCatching { r -> r.tickets.firstOrNull { it.id == id } ?: throw ApiException(404, "Ticket not found") }

    override suspend fun getMessages(ticketId: String, page: Int, limit: Int): Result<MessageListResult> =
        call({ messagingApi.listMessages(ticketId, limit = limit) }) { body ->
            MessageListResult(body.messages.sortedBy { it.seq }.map { it.toMessage() }, body.messages.size, 1, 1, hasMore = body.cursor != null)
        }

    override suspend fun sendMessage(ticketId: String, content: String, contentType: String, attachmentIds: List<String>?): Result<Message> =
        call({ messagingApi.sendMessage(ticketId, SendMessageRequest(contentType, content)) }) { it.toMessage() }

    override suspend fun closeTicket(id: String): Result<Ticket> = call({ api.closeTicket(id) }) { it.toTicket() }

    override suspend fun reopenTicket(id: String): Result<Ticket> = call({ api.reopenTicket(id) }) { it.toTicket() }

    override suspend fun submitFeedback(ticketId: String, rating: Int, comment: String?, wasHelpful: Boolean): Result<Unit> =
        callUnit { api.submitFeedback(ticketId, FeedbackRequest(rating, comment, wasHelpful)) }

    override suspend fun getSupportInfo(): Result<SupportInfo> = call({ api.getSupportInfo() }) { body ->
        SupportInfo(
            isAvailable = body.isAvailable,
            workingHours = body.workingHours?.let {
                WorkingHours(it.timezone, it.weekdayStart, it.weekdayEnd, it.weekendStart, it.weekendEnd, it.is24x7)
            },
            averageResponseTime = body.averageResponseTime,
            currentQueueSize = body.currentQueueSize,
            supportEmail = body.supportEmail,
            supportTelegram = body.supportTelegram,
            announcement = body.announcement
        )
    }

    private suspend fun <T, R> call(request: suspend () -> Response<T>, map: (T) -> R): Result<R> = try {
        val response = request()
        val body = response.body()
        if (response.isSuccessful && body != null) Result.success(map(body)) else Result.failure(response.toApiException())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    private suspend fun callUnit(request: suspend () -> Response<Unit>): Result<Unit> = try {
        val response = request()
        if (response.isSuccessful) Result.success(Unit) else Result.failure(response.toApiException())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    private fun Response<*>.toApiException() =
        ApiException(code(), message().ifBlank { "HTTP ${code()}" }, errorBody()?.string())

    private fun pages(total: Int, limit: Int): Int = if (limit > 0) (total + limit - 1) / limit else 1

    private fun String.toInstant(): Instant =
        try { OffsetDateTime.parse(this).toInstant() } catch (e: Exception) { Instant.parse(this) }

    private fun TicketDto.toTicket() = Ticket(
        id = id,
        userId = userId,
        category = category,
        subcategory = subcategory,
        priority = TicketPriority.fromValue(priority),
        status = TicketStatus.fromValue(status),
        subject = subject,
        assignedAgentId = assignedAgentId,
        assignedAgentName = assignedAgentName,
        firstResponseAt = firstResponseAt?.toInstant(),
        slaDeadline = slaDeadline?.toInstant(),
        language = language,
        messageCount = messageCount,
        unreadCount = unreadCount,
        lastMessageAt = lastMessageAt?.toInstant(),
        lastMessagePreview = lastMessagePreview,
        metadata = metadata,
        createdAt = createdAt.toInstant(),
        updatedAt = updatedAt.toInstant(),
        resolvedAt = resolvedAt?.toInstant(),
        closedAt = closedAt?.toInstant()
    )

    private fun MessagingConversationDto.toTicket(category: String = type, priority: String = "normal") = Ticket(
        id = id,
        userId = participants?.firstOrNull()?.userId ?: "",
        category = category,
        priority = TicketPriority.fromValue(priority),
        status = TicketStatus.fromValue(status ?: "open"),
        subject = subject ?: "",
        unreadCount = unreadCount.toInt(),
        lastMessageAt = lastMessage?.createdAt?.toInstant(),
        lastMessagePreview = lastMessage?.textContent,
        createdAt = createdAt?.toInstant() ?: Instant.now(),
        updatedAt = (lastActivityAt ?: createdAt)?.toInstant() ?: Instant.now()
    )

    private fun MessagingMessageDto.toMessage() = Message(
        id = id,
        ticketId = conversationId,
        senderType = SenderType.fromValue(senderRole),
        senderId = senderId,
        senderName = senderDisplayName ?: senderUsername,
        senderAvatar = senderAvatarUrl,
        content = textContent ?: "",
        contentType = messageType,
        createdAt = createdAt.toInstant(),
        updatedAt = editedAt?.toInstant()
    )

    private fun CategoryDto.toCategory(): Category = Category(
        id = id.ifEmpty { key },
        parentId = parentId,
        slug = slug.ifEmpty { key },
        name = name,
        description = description,
        iconUrl = iconUrl,
        iconEmoji = iconEmoji ?: icon,
        color = color,
        articleCount = articleCount,
        sortOrder = sortOrder,
        isVisible = isVisible,
        subcategories = subcategories?.map { it.toCategory() },
        createdAt = createdAt?.toInstant(),
        updatedAt = updatedAt?.toInstant()
    )

    private fun ArticleDto.toSummary() = ArticleSummary(
        id = id,
        slug = slug,
        title = title,
        summary = summary,
        categoryId = categoryId ?: category?.id,
        categoryName = categoryName ?: category?.name,
        viewCount = viewCount,
        isFeatured = isFeatured,
        updatedAt = updatedAt.toInstant()
    )

    private fun ArticleDto.toArticle() = Article(
        id = id,
        categoryId = categoryId ?: category?.id ?: "",
        category = category?.toCategory(),
        slug = slug,
        title = title,
        summary = summary,
        content = content ?: "",
        contentType = contentType ?: "markdown",
        language = language ?: "ru",
        tags = tags,
        viewCount = viewCount,
        helpfulCount = helpfulCount,
        notHelpfulCount = notHelpfulCount,
        isFeatured = isFeatured,
        isPublished = isPublished,
        relatedArticles = relatedArticles?.map { it.toSummary() },
        authorName = authorName,
        createdAt = (createdAt ?: updatedAt).toInstant(),
        updatedAt = updatedAt.toInstant(),
        publishedAt = publishedAt?.toInstant()
    )
}
