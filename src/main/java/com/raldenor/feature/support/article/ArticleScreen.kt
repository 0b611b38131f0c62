/*
 * Renders one help article from an MVI-style view model. The root composable collects the view
 * model's state, sends a load intent whenever the article id changes, and collects one-shot
 * effects to navigate, share or show a snackbar. The scaffold body picks loading, article or error
 * content from that state. The bottom bar asks for helpful/not-helpful feedback until the state
 * marks feedback as submitted. Article content is one scrolling column, and taps on related
 * articles go back through the same intent callback, so the view model decides what happens next.
 */
package com.raldenor.feature.support.article

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.support.ArticleEffect
import com.raldenor.feature.support.ArticleIntent
import com.raldenor.feature.support.ArticleState
import com.raldenor.feature.support.model.HelpArticle

// region Root

@Composable
fun ArticleScreen(
    articleId: String,
    onNavigateBack: () -> Unit,
    onNavigateToRelatedArticle: (String) -> Unit = {},
    viewModel: ArticleViewModel = hiltViewModel()
) {
    // Reading through the delegate makes each new state recompose this function, and collection
    // pauses while the lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // remember keeps one SnackbarHostState across recompositions, so the effect collector below
    // and the SnackbarHost in the scaffold share the same instance.
    val snackbarHostState = remember { SnackbarHostState() }
    // The context is captured during composition because LocalContext can't be read inside the
    // effect coroutine, which needs it to start the share chooser and resolve snackbar strings.
    val context = LocalContext.current

    // System back calls onNavigateBack directly, without sending an intent to the view model.
    BackHandler(onBack = onNavigateBack)

    // Keyed on articleId, so the load runs on first composition and again whenever a different id
    // is passed in, which cancels the previous block. Recomposing with the same id does not
    // reload.
    LaunchedEffect(articleId) {
        viewModel.onIntent(ArticleIntent.LoadArticle(articleId))
    }

    // Keyed on Unit, so a single collector starts once and lives as long as this composable stays
    // composed. Effects are handled one at a time, in emission order.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is ArticleEffect.NavigateBack -> onNavigateBack()
                is ArticleEffect.NavigateToArticle -> onNavigateToRelatedArticle(effect.articleId)
                is ArticleEffect.ShareArticle -> {
                    // ACTION_SEND with type text/plain carries the article URL as plain text in
                    // EXTRA_TEXT. Wrapping it in createChooser with a null title lets the system
                    // show its share sheet instead of a default app.
                    val shareIntent = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(android.content.Intent.EXTRA_TEXT, effect.url)
                    }
                    context.startActivity(android.content.Intent.createChooser(shareIntent, null))
                }
                is ArticleEffect.ShowSnackbar -> {
                    // The effect carries a string resource id, which is resolved here.
                    // showSnackbar suspends until the snackbar is dismissed, so the collect loop
                    // handles no further effect until then.
                    snackbarHostState.showSnackbar(context.getString(effect.messageRes))
                }
            }
        }
    }

    // The top bar's back arrow uses the same onNavigateBack as the system back handler.
    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = stringResource(R.string.support_help_center),
                onBackClick = onNavigateBack
            )
        },
        bottomBar = {
            if (state.article != null && !state.feedbackSubmitted) {
                // The bar is shown only once an article is loaded and before feedback is
                // submitted. When the view model flips feedbackSubmitted, the bar leaves and the
                // confirmation card in ArticleContent fades in. The two callbacks differ only in
                // the boolean passed to MarkHelpful.
                ArticleFeedbackBar(
                    onHelpful = { viewModel.onIntent(ArticleIntent.MarkHelpful(true)) },
                    onNotHelpful = { viewModel.onIntent(ArticleIntent.MarkHelpful(false)) }
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Box(modifier = Modifier.padding(padding.sanitizedPaddingValues()), contentAlignment = Alignment.TopStart) {
            // Order matters. isLoading wins, so a reload shows the spinner even if an older
            // article or error is still in state. A loaded article then wins over an error. If no
            // branch matches, the box stays empty.
            when {
                state.isLoading -> LoadingContent()
                state.article != null -> ArticleContent(state, viewModel::onIntent)
                // The second null check goes through let because a property read through a
                // delegate can't be smart-cast. Retry resends LoadArticle with the same id, the
                // same intent the LaunchedEffect sends.
                state.error != null -> state.error?.let { errorMessage ->
                    ErrorContent(error = errorMessage, onRetry = { viewModel.onIntent(ArticleIntent.LoadArticle(articleId)) })
                }
            }
        }
    }
}
// endregion

// region Loading / Error

@Composable
private fun LoadingContent() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Arguments are positional: default modifier, 64 dp size, then the pulse-glow style.
        PNLoadingIndicator(Modifier, 64.dp, LoadingStyle.PulseGlow)
    }
}

/**
 * A null onRetry hides the retry button. The root screen always supplies one.
 */
@Composable
private fun ErrorContent(error: String, onRetry: (() -> Unit)? = null) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = error,
                style = PNRedesignTypography.infoNote,
                color = LocalPNRedesignColors.current.error,
                textAlign = TextAlign.Center
            )
            if (onRetry != null) {
                PNRedesignButton(
                    text = stringResource(R.string.common_retry),
                    onClick = onRetry
                )
            }
        }
    }
}
// endregion

// region Article Content

@Composable
internal fun ArticleContent(
    state: ArticleState,
    onIntent: (ArticleIntent) -> Unit
) {
    // Returns without emitting anything when there is no article. The root only calls this after
    // checking article, so the guard matters for other callers.
    val article = state.article ?: return
    val colors = LocalPNRedesignColors.current

    // The whole page, including related articles, scrolls as a single column through forEach
    // rather than a lazy list. rememberScrollState keeps the scroll offset across recompositions.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Article Header
        Text(
            text = article.title,
            style = PNRedesignTypography.number,
            color = colors.textPrimary,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )

        // Tags
        if (article.tags.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Only the first four tags are drawn. Six tags show the first four, and three show
                // all three. The Row does not wrap, so long tags can run past the edge.
                article.tags.take(4).forEach { tag ->
                    TagChip(tag = tag)
                }
            }
            // This gap sits inside the tag branch, so an article without tags goes straight from
            // the title to the divider.
            Spacer(modifier = Modifier.height(16.dp))
        }

        // Divider
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = colors.textNote.copy(alpha = 0.12f)
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Article Content
        Text(
            text = article.content,
            style = PNRedesignTypography.infoNote,
            color = colors.textPrimary,
            modifier = Modifier.padding(horizontal = 16.dp)
        )

        Spacer(modifier = Modifier.height(24.dp))

        // View/Helpful Count
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The count is passed as a format argument. The preview's 15234 views fills the
            // placeholder in support_views, and helpfulCount works the same way in the next Text.
            Text(
                text = stringResource(R.string.support_views, article.viewCount),
                style = PNRedesignTypography.hint,
                color = colors.textNote
            )
            Text(
                text = stringResource(R.string.support_found_helpful, article.helpfulCount),
                style = PNRedesignTypography.hint,
                color = colors.textNote
            )
        }

        Spacer(modifier = Modifier.height(24.dp))

        // Related Articles
        if (state.relatedArticles.isNotEmpty()) {
            // The heading and list are skipped entirely when there are no related articles, so no
            // empty section appears.
            Text(
                text = stringResource(R.string.support_related_articles),
                style = PNRedesignTypography.blockName,
                color = colors.primaryCyan,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Cards don't navigate themselves. Each one sends OpenRelatedArticle with its own id
            // through onIntent, and navigation follows only if the view model answers with a
            // NavigateToArticle effect.
            state.relatedArticles.forEach { relatedArticle ->
                RelatedArticleCard(
                    article = relatedArticle,
                    onClick = { onIntent(ArticleIntent.OpenRelatedArticle(relatedArticle.id)) }
                )
            }
        }

        // Feedback submitted message
        AnimatedVisibility(
            visible = state.feedbackSubmitted,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Fades in and out with feedbackSubmitted, the same flag that hides the feedback bar,
            // so the two swap places.
            FeedbackSubmittedCard()
        }

        // Bottom padding
        Spacer(modifier = Modifier.height(100.dp))
    }
}

@Composable
private fun TagChip(tag: String) {
    val colors = LocalPNRedesignColors.current
    // The chip background is primaryCyan at 10% alpha, and its text uses the same color at full
    // strength.
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = colors.primaryCyan.copy(alpha = 0.1f)
    ) {
        Text(
            text = tag,
            style = PNRedesignTypography.hint,
            color = colors.primaryCyan,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
        )
    }
}

@Composable
private fun RelatedArticleCard(
    article: HelpArticle,
    onClick: () -> Unit
) {
    // clickable comes after padding in the chain, so the tap area is the block itself and not its
    // 16 dp side and 4 dp vertical outer margins.
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .clickable(onClick = onClick)
    ) {
        Text(
            text = article.title,
            style = PNRedesignTypography.infoNote,
            color = LocalPNRedesignColors.current.textPrimary,
            modifier = Modifier.padding(16.dp)
        )
    }
}

@Composable
internal fun FeedbackSubmittedCard() {
    // Fills the width with 16 dp outer padding on every side. It is shown only inside the
    // AnimatedVisibility in ArticleContent and in its own preview.
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            Spacer(modifier = Modifier.width(12.dp))

        }
    }
}
// endregion

// region Feedback Bar

@Composable
fun ArticleFeedbackBar(
    onHelpful: () -> Unit,
    onNotHelpful: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = LocalPNRedesignColors.current

    // The fill takes blockFill with the theme's own blockFillAlpha rather than a fixed alpha, and
    // a tonal elevation of 3 dp.
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = colors.blockFill.copy(alpha = colors.blockFillAlpha),
        tonalElevation = 3.dp
    ) {
        // Center arrangement groups the prompt and both buttons in the middle of the bar rather
        // than spreading them to the edges.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.support_was_helpful),
                style = PNRedesignTypography.infoNote,
                color = colors.textNote
            )

            Spacer(modifier = Modifier.width(16.dp))

            // Neither button keeps any local state, so every tap reaches its callback until the
            // parent stops showing the bar.
            IconButton(onClick = onHelpful) {
                Icon(Icons.Filled.ThumbUp, contentDescription = "Helpful", tint = colors.textNote)
            }

            Spacer(modifier = Modifier.width(8.dp))

            IconButton(onClick = onNotHelpful) {
                Icon(Icons.Filled.ThumbDown, contentDescription = "Not helpful", tint = colors.textNote)
            }
        }
    }
}
// endregion

// region Previews
@Preview(showBackground = true)
@Composable
private fun ArticleContentPreview() {
    // Builds the state by hand with one article, three tags and two related articles. onIntent is
    // a no-op, so taps on related cards do nothing in the preview.
    MaterialTheme {
        ArticleContent(
            state = ArticleState(
                article = HelpArticle(
                    id = "1",
                    content = "Get up and running with RaldeNor in minutes. This guide walks you through connecting your first wallet, generating a Lightning Address, and sending your first payment.",
                    categoryKey = "getting-started",
                    createdAt = 0L,
                    updatedAt = 0L,
                    title = "Quick Start Guide",
                    tags = listOf("wallet", "lightning", "setup"),
                    viewCount = 15234,
                    helpfulCount = 12891
                ),
                relatedArticles = listOf(
                    HelpArticle(
                        id = "2",
                        content = "1",
                        categoryKey = "wallet",
                        createdAt = 0L,
                        updatedAt = 0L,
                        title = "Understanding BlueWallet BlueVault",
                        viewCount = 0,
                        helpfulCount = 0
                    ),
                    HelpArticle(
                        id = "3",
                        content = "2",
                        categoryKey = "wallet",
                        createdAt = 0L,
                        updatedAt = 0L,
                        title = "Understanding Node through DNS",
                        viewCount = 0,
                        helpfulCount = 0
                    )
                )
            ),
            onIntent = {}
        )
    }
}

/**
 * Stub callbacks, so the thumbs buttons do nothing in the preview.
 */
@Preview(showBackground = true)
@Composable
private fun ArticleFeedbackBarPreview() {
    MaterialTheme {
        ArticleFeedbackBar(
            onHelpful = {},
            onNotHelpful = {}
        )
    }
}

/**
 * Previews the confirmation card on its own, outside the AnimatedVisibility that normally controls
 * it.
 */
@Preview(showBackground = true)
@Composable
private fun FeedbackSubmittedPreview() {
    MaterialTheme {
        FeedbackSubmittedCard()
    }
}
// endregion
