package com.raldenor.feature.support.article

import com.raldenor.feature.support.ArticleIntent

/**
 * Handles user intents for the article detail screen.
 * Routes intents to [ArticleViewModel.onIntent].
 */
internal class ArticleIntentHandler(
    private val onIntentAction: (ArticleIntent) -> Unit,
) : (ArticleIntent) -> Unit {
    /**
     * Forwards every intent unchanged. Because the class is itself a function type, it can be
     * passed wherever an (ArticleIntent) -> Unit is expected.
     */
    override fun invoke(intent: ArticleIntent) {
        onIntentAction(intent)
    }
}
