/*
 * Extension functions turn domain support models (tickets, statuses, priorities, messages,
 * articles, article summaries and categories) into feature-layer models. The ticket mapper passes
 * its status and priority through the enum mappers below. The functions share no state and need no
 * call order. Target fields with no domain source get fixed values: empty lists, zero counts,
 * empty strings or placeholder text.
 */
package com.raldenor.feature.support.mapper

import com.raldenor.domain.support.model.Article as DomainArticle
import com.raldenor.domain.support.model.ArticleSummary as DomainArticleSummary
import com.raldenor.domain.support.model.Category as DomainCategory
import com.raldenor.domain.support.model.Message as DomainMessage
import com.raldenor.domain.support.model.SenderType
import com.raldenor.domain.support.model.Ticket as DomainTicket
import com.raldenor.domain.support.model.TicketPriority as DomainTicketPriority
import com.raldenor.domain.support.model.TicketStatus as DomainTicketStatus
import com.raldenor.feature.support.model.Attachment as FeatureAttachment
import com.raldenor.feature.support.model.HelpArticle as FeatureArticle
import com.raldenor.feature.support.model.HelpCategory as FeatureCategory
import com.raldenor.feature.support.model.Ticket as FeatureTicket
import com.raldenor.feature.support.model.TicketMessage
import com.raldenor.feature.support.model.TicketPriority as FeatureTicketPriority
import com.raldenor.feature.support.model.TicketStatus as FeatureTicketStatus

/**
 * description is taken from lastMessagePreview, or an empty string when that is null. messages and
 * attachments are always empty lists, so the result never holds the conversation;
 * DomainMessage.toFeature maps messages one at a time.
 */
fun DomainTicket.toFeature(): FeatureTicket {
    return FeatureTicket(
        id = id,
        subject = subject,
        description = lastMessagePreview ?: "",
        category = category,
        status = status.toFeature(),
        priority = priority.toFeature(),
        createdAt = createdAt,
        updatedAt = updatedAt,
        messages = emptyList(),
        attachments = emptyList()
    )
}

/**
 * Convert domain TicketStatus to feature module TicketStatus.
 *
 * IMPORTANT: Exhaustive when to catch domain enum changes at compile time.
 */
fun DomainTicketStatus.toFeature(): FeatureTicketStatus = when (this) {
    DomainTicketStatus.OPEN -> FeatureTicketStatus.OPEN
    DomainTicketStatus.IN_PROGRESS -> FeatureTicketStatus.IN_PROGRESS
    DomainTicketStatus.WAITING_USER -> FeatureTicketStatus.WAITING_USER
    // WAITING_AGENT has no feature value of its own and becomes IN_PROGRESS. The mapping therefore
    // cannot be reversed: a feature IN_PROGRESS may come from either domain value.
    DomainTicketStatus.WAITING_AGENT -> FeatureTicketStatus.IN_PROGRESS
    DomainTicketStatus.RESOLVED -> FeatureTicketStatus.RESOLVED
    DomainTicketStatus.CLOSED -> FeatureTicketStatus.CLOSED
}

/**
 * Convert domain TicketPriority to feature module TicketPriority.
 *
 * IMPORTANT: Exhaustive when to catch domain enum changes at compile time.
 */
fun DomainTicketPriority.toFeature(): FeatureTicketPriority = when (this) {
    DomainTicketPriority.LOW -> FeatureTicketPriority.LOW
    DomainTicketPriority.NORMAL -> FeatureTicketPriority.NORMAL
    DomainTicketPriority.HIGH -> FeatureTicketPriority.HIGH
    DomainTicketPriority.URGENT -> FeatureTicketPriority.URGENT
}

/**
 * Convert domain Message to feature module TicketMessage.
 */
fun DomainMessage.toFeature(): TicketMessage {
    // AGENT and BOT senders both count as agent-side, and every other sender type gives false. For
    // example, a BOT reply maps to isFromAgent = true.
    val isFromAgent = senderType == SenderType.AGENT || senderType == SenderType.BOT
    
    return TicketMessage(
        id = id,
        ticketId = ticketId,
        text = content,
        isFromAgent = isFromAgent,
        senderName = senderName ?: "Unknown",
        timestamp = createdAt,
        attachments = attachments?.map {
            // Each attachment is copied field by field. A null attachment list becomes an empty
            // list through orEmpty.
            FeatureAttachment(
                id = it.id,
                name = it.name,
                url = it.url,
                mimeType = it.mimeType,
                size = it.size
            )
        }.orEmpty()
    )
}

/**
 * Convert domain Article to feature module HelpArticle.
 */
fun DomainArticle.toFeature(): FeatureArticle {
    // notHelpfulCount is always 0 because the domain article supplies no such count. Both
    // timestamps become epoch milliseconds through toEpochMilli.
    return FeatureArticle(
        id = id,
        title = title,
        content = content,
        categoryKey = categoryId,
        tags = tags.orEmpty(),
        viewCount = viewCount,
        helpfulCount = helpfulCount,
        notHelpfulCount = 0,
        createdAt = createdAt.toEpochMilli(),
        updatedAt = updatedAt.toEpochMilli()
    )
}

/**
 * content holds only the summary text, not the full article. The summary has no creation time, so
 * createdAt and updatedAt both take updatedAt. Null summary and category become empty strings,
 * tags is empty and helpfulCount is 0.
 */
fun DomainArticleSummary.toFeature(): FeatureArticle {
    return FeatureArticle(
        id = id,
        title = title,
        content = summary ?: "",
        categoryKey = categoryId ?: "",
        tags = emptyList(),
        viewCount = viewCount,
        helpfulCount = 0,
        notHelpfulCount = 0,
        createdAt = updatedAt.toEpochMilli(),
        updatedAt = updatedAt.toEpochMilli()
    )
}

/**
 * Convert domain Category to feature module HelpCategory.
 *
 * Keeps the domain name and description, and takes nameRu, descriptionRu and iconName
 * from the matching default category when there is one.
 */
fun DomainCategory.toFeature(): FeatureCategory {
    // Find default category with Russian translations
    val defaultCategory = FeatureCategory.findDefaultCategory(
        slug = this.slug,
        backendName = this.name
    )

    // Each field uses a fallback chain. If no default category matches and iconEmoji is null,
    // iconName is "📚", nameRu equals the backend name, and descriptionRu is the description or an
    // empty string.
    return FeatureCategory(
        key = this.slug,
        nameEn = this.name,
        nameRu = defaultCategory?.nameRu ?: this.name,
        descriptionEn = this.description ?: "",
        descriptionRu = defaultCategory?.descriptionRu ?: this.description.orEmpty(),
        iconName = defaultCategory?.iconName ?: this.iconEmoji ?: "📚",
        articleCount = this.articleCount
    )
}
