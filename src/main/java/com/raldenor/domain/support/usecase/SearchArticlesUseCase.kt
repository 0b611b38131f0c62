/*
 * Runs an article search through the support repository and skips the call for blank queries.
 */
package com.raldenor.domain.support.usecase

import com.raldenor.domain.support.model.ArticleSummary
import com.raldenor.domain.support.repository.SupportRepository
import javax.inject.Inject

/**
 * Use case for searching articles.
 */
class SearchArticlesUseCase @Inject constructor(
    private val supportRepository: SupportRepository
) {
    suspend operator fun invoke(
        query: String,
        lang: String = "ru",
        limit: Int = 10
    ): Result<List<ArticleSummary>> {
        // A blank query such as "   " succeeds with an empty list and makes no repository call;
        // any other query is trimmed first.
        if (query.isBlank()) return Result.success(emptyList())
        return supportRepository.searchArticles(query.trim(), lang, limit)
    }
}
