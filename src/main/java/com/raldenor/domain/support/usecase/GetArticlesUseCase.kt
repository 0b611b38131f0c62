/*
 * Passes an article-list request straight to the support repository, with no checks of its own.
 */
package com.raldenor.domain.support.usecase

import com.raldenor.domain.support.model.ArticleListResult
import com.raldenor.domain.support.repository.SupportRepository
import javax.inject.Inject

/**
 * Use case for getting articles list.
 */
class GetArticlesUseCase @Inject constructor(
    private val supportRepository: SupportRepository
) {
    /**
     * By default this asks for page 1 with 20 articles in "ru"; a null category is forwarded as
     * is.
     */
    suspend operator fun invoke(
        category: String? = null,
        lang: String = "ru",
        page: Int = 1,
        limit: Int = 20
    ): Result<ArticleListResult> {
        return supportRepository.getArticles(category, lang, page, limit)
    }
}
