/*
 * Shows a help center driven by a view model: the screen collects its state flow, turns each user
 * action into an intent passed to onIntent, and collects a separate effect flow for one-shot
 * navigation to an article. A search bar sits above the body. While search is active, the top bar
 * and body are hidden, and the bar's expanded content lists the search results. Otherwise the body
 * shows, in priority order, a loading indicator, an error with retry, the selected category's
 * articles, or a two-column grid of categories. Category text is picked in Russian or English from
 * the JVM default locale.
 */
package com.raldenor.feature.support.helpcenter

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SearchBar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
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
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.support.HelpCenterEffect
import com.raldenor.feature.support.HelpCenterIntent
import com.raldenor.feature.support.model.HelpArticle
import com.raldenor.feature.support.model.HelpCategory

import java.util.Locale

/**
 * Entry composable for the help center. It holds no state of its own: every visible decision reads
 * the view model's state, and every action goes back as a HelpCenterIntent, so new behaviour
 * belongs in the intent handling rather than here.
 */
@Composable
fun HelpCenterScreen(
    onNavigateBack: () -> Unit,
    onNavigateToArticle: (String) -> Unit,
    viewModel: HelpCenterViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and the
    // delegated property means each read of state below sees the latest value and triggers
    // recomposition when it changes.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // System back first closes an active search so the user stays on this screen. When search is
    // inactive it leaves at once, even with a category selected; only the top bar's back button
    // clears the category first.
    BackHandler {
        if (state.isSearchActive) {
            viewModel.onIntent(HelpCenterIntent.SetSearchActive(false))
        } else {
            onNavigateBack()
        }
    }

    // Keyed on Unit, so collection starts when the screen enters composition and is not restarted
    // by recomposition. It runs until the screen leaves composition. ShowSnackbar effects are
    // received and dropped.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is HelpCenterEffect.NavigateToArticle -> {
                    onNavigateToArticle(effect.articleId)
                }
                is HelpCenterEffect.ShowSnackbar -> Unit
            }
        }
    }

    // The top bar is omitted while search is active, so the expanded search bar has the top of the
    // screen to itself.
    PNRedesignScaffold(
        topBar = {
            if (!state.isSearchActive) {
                // With a category selected, the title is that category's localized name, looked up
                // by key in state.categories. If the key is not in the list, for example before
                // categories load, the generic help center title is used instead.
                PNTopBar(
                    title = when (state.selectedCategory) {
                        null -> stringResource(id = R.string.support_help_center)
                        else -> state.categories.find { it.key == state.selectedCategory }
                            ?.let { getCategoryName(it) } ?: stringResource(id = R.string.support_help_center)
                    },
                    onBackClick = {
                        if (state.selectedCategory != null) {
                            // Top-bar back unwinds one level, from an article list back to the
                            // category grid, before it leaves the screen.
                            viewModel.onIntent(HelpCenterIntent.ClearCategory)
                        } else {
                            onNavigateBack()
                        }
                    }
                )
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding.sanitizedPaddingValues()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each keystroke sends Search with the full new query, and the IME search action sends
            // SubmitSearch with no text, because the query already lives in state.
            HelpCenterSearchBar(
                query = state.searchQuery,
                isActive = state.isSearchActive,
                searchResults = state.searchResults,
                onQueryChange = { viewModel.onIntent(HelpCenterIntent.Search(it)) },
                onSearch = { viewModel.onIntent(HelpCenterIntent.SubmitSearch) },
                onActiveChange = { viewModel.onIntent(HelpCenterIntent.SetSearchActive(it)) },
                onArticleClick = { viewModel.onIntent(HelpCenterIntent.OpenArticle(it)) },
                onBack = { if (state.isSearchActive) {
                    viewModel.onIntent(HelpCenterIntent.SetSearchActive(false))
                } else {
                    onNavigateBack()
                } }
            )

            // The body is not composed at all while search is active; the search bar's own content
            // replaces it.
            if (!state.isSearchActive) {
                when {
                    // The order of these branches matters. The full-screen loading and error
                    // states apply only while no categories are loaded. With categories present, a
                    // top-level error and no selected category falls through to the grid, so the
                    // error is not shown there.
                    state.isLoading && state.categories.isEmpty() -> {
                        LoadingContent()
                    }
                    state.error != null && state.categories.isEmpty() -> {
                        // Retry clears the error before asking for categories again, so the stale
                        // message does not stay on screen during the reload.
                        HelpCenterErrorContent(
                            error = state.error,
                            onRetry = {
                                viewModel.onIntent(HelpCenterIntent.ClearError)
                                viewModel.onIntent(HelpCenterIntent.LoadCategories)
                            }
                        )
                    }
                    // Inside a category, isLoading and error describe the article load. Retry
                    // clears the error and then re-sends SelectCategory with the current key to
                    // fetch that category's articles again.
                    state.selectedCategory != null -> {
                        when {
                            state.isLoading -> LoadingContent()
                            state.error != null -> HelpCenterErrorContent(
                                error = state.error,
                                onRetry = {
                                    viewModel.onIntent(HelpCenterIntent.ClearError)
                                    state.selectedCategory?.let { viewModel.onIntent(HelpCenterIntent.SelectCategory(it)) }
                                }
                            )
                            else -> ArticleListContent(
                                articles = state.articles,
                                onArticleClick = { viewModel.onIntent(HelpCenterIntent.OpenArticle(it)) }
                            )
                        }
                    }
                    else -> CategoryGridContent(
                        categories = state.categories,
                        onCategoryClick = { viewModel.onIntent(HelpCenterIntent.SelectCategory(it)) }
                    )
                }
            }
        }
    }
}

/**
 * Help Center search bar with M3 SearchBar.
 * Toggles between active (full-width) and inactive states.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
private fun HelpCenterSearchBar(
    query: String,
    isActive: Boolean,
    searchResults: List<HelpArticle>,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onActiveChange: (Boolean) -> Unit,
    onArticleClick: (String) -> Unit,
    onBack: () -> Unit
) {
    // The active flag drives the bar's expansion. The onSearch wrapper discards the submitted text
    // and calls the parameterless callback.
    SearchBar(
        query = query,
        onQueryChange = onQueryChange,
        onSearch = { onSearch() },
        active = isActive,
        onActiveChange = onActiveChange,
        placeholder = {
            Text(
                text = stringResource(id = R.string.support_search_placeholder),
                style = PNRedesignTypography.infoNote,
                color = PNRedesignTypography.infoNote.color
            )
        },
        leadingIcon = {
            if (isActive) {
                // The back arrow closes search and also clears the query, so reopening search
                // starts empty. In the screen this sends SetSearchActive(false) and then
                // Search("").
                IconButton(
                    onClick = {
                        onActiveChange(false)
                        onQueryChange("")
                    }
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(id = R.string.nav_back)
                    )
                }
            } else {
                // Shown when the bar is collapsed; it is decorative and has no click action.
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = "Help"
                )
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = if (isActive) 0.dp else 16.dp
            ),
        content = {
            if (searchResults.isEmpty() && query.length > 0) {
                // "No results" appears only for a non-empty query with no matches. An empty query
                // with no results shows an empty list instead of this message.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(id = R.string.support_no_results),
                        style = PNRedesignTypography.infoNote,
                        color = LocalPNRedesignColors.current.textNote
                    )
                }
            } else {
                // Results reuse the same row composable as the category article list, so clicks
                // send the same article id.
                LazyColumn {
                    items(searchResults) { article ->
                        ArticleListItem(
                            article = article,
                            onClick = { onArticleClick(article.id) }
                        )
                    }
                }
            }
        }
    )
}

/**
 * Centered error panel. A null error falls back to the generic network error string, so callers
 * may pass state.error straight through.
 */
@Composable
private fun HelpCenterErrorContent(
    error: String?,
    onRetry: () -> Unit
) {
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
            Icon(
                imageVector = Icons.Default.CloudOff,
                contentDescription = "Help",
                modifier = Modifier.size(64.dp),
                tint = LocalPNRedesignColors.current.error
            )
            Text(
                text = error ?: stringResource(id = R.string.error_network),
                style = PNRedesignTypography.infoNote,
                color = LocalPNRedesignColors.current.error,
                textAlign = TextAlign.Center
            )
            PNRedesignButton(
                text = stringResource(id = R.string.common_retry),
                onClick = onRetry,
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm
            )
        }
    }
}

/**
 * Full-size centered indicator, used both before categories load and while a category's articles
 * load.
 */
@Composable
private fun LoadingContent() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        PNLoadingIndicator(
            size = 64.dp,
            style = LoadingStyle.PulseGlow
        )
    }
}

@Composable
private fun CategoryGridContent(
    categories: List<HelpCategory>,
    onCategoryClick: (String) -> Unit
) {
    // Two fixed columns with 12dp gaps both ways; items keep their list order, filling rows left
    // to right.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A click reports category.key. The screen sends it as SelectCategory, and the same key is
        // later matched against selectedCategory to build the title.
        items(categories) { category ->
            CategoryCard(
                category = category,
                onClick = { onCategoryClick(category.key) }
            )
        }
    }
}

@Composable
private fun CategoryCard(
    category: HelpCategory,
    onClick: () -> Unit
) {
    // The whole block is the click target, not only the icon or the text.
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The icon comes from a name string in the category model, resolved by
            // getCategoryIcon.
            Icon(
                imageVector = getCategoryIcon(category.iconName),
                contentDescription = "Help",
                modifier = Modifier.size(48.dp),
                tint = LocalPNRedesignColors.current.primaryCyan
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Name and description are each capped at two lines with an ellipsis, which keeps grid
            // cells of similar height.
            Text(
                text = getCategoryName(category),
                style = PNRedesignTypography.blockName,
                color = LocalPNRedesignColors.current.textPrimary,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = getCategoryDescription(category),
                style = PNRedesignTypography.hint,
                color = LocalPNRedesignColors.current.textNote,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(8.dp))
            // A formatted resource that takes articleCount as its argument.
            Text(
                text = stringResource(id = R.string.support_articles_count, category.articleCount),
                style = PNRedesignTypography.hint,
                color = LocalPNRedesignColors.current.textNote
            )
        }
    }
}

@Composable
private fun ArticleListContent(
    articles: List<HelpArticle>,
    onArticleClick: (String) -> Unit
) {
    // An empty list shows a centered message instead of an empty scrolling area.
    if (articles.isEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(id = R.string.support_no_articles),
                style = PNRedesignTypography.infoNote,
                color = LocalPNRedesignColors.current.textNote
            )
        }
    } else {
        // Vertical padding only; the list items supply their own horizontal insets.
        LazyColumn(
            contentPadding = PaddingValues(vertical = 8.dp)
        ) {
            items(articles) { article ->
                ArticleListItem(
                    article = article,
                    onClick = { onArticleClick(article.id) }
                )
            }
        }
    }
}

/**
 * A public row shared by the search results and the category article list. It shows the title, a
 * content preview and a trailing chevron.
 */
@Composable
fun ArticleListItem(
    article: HelpArticle,
    onClick: () -> Unit
) {
    // The preview takes the first 100 characters and adds "..." only when the content is longer.
    // For example, 150 characters show 100 plus "...", while exactly 100 show no dots. maxLines =
    // 2 can still cut it shorter with its own ellipsis.
    ListItem(
        headlineContent = {
            Text(
                text = article.title,
                style = PNRedesignTypography.infoNote,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        },
        supportingContent = {
            Text(
                text = article.content.take(100) + if (article.content.length > 100) "..." else "",
                style = PNRedesignTypography.hint,
                color = LocalPNRedesignColors.current.textNote,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        },
        trailingContent = {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null
            )
        },
        modifier = Modifier.clickable(onClick = onClick),
        colors = ListItemDefaults.colors(
            containerColor = Color.Transparent
        )
    )
}

/**
 * Maps the model's icon name to a Material icon by exact, case-sensitive match. Any unknown name,
 * for example "settings" in lower case or an empty name, falls back to the QuestionAnswer icon.
 */
private fun getCategoryIcon(iconName: String): ImageVector {
    return when (iconName) {
        "RocketLaunch" -> Icons.Default.RocketLaunch
        "Build" -> Icons.Default.Build
        "QuestionAnswer" -> Icons.Default.QuestionAnswer
        "Security" -> Icons.Default.Security
        "Payments" -> Icons.Default.Payments
        "Settings" -> Icons.Default.Settings
        else -> Icons.Default.QuestionAnswer
    }
}

/**
 * Locale.getDefault().language gives a lowercase language code, so any Russian locale such as
 * ru-RU or ru-UA picks nameRu and every other language uses nameEn. The locale is read at call
 * time, not as Compose state, so a change appears only when this is next recomposed.
 */
@Composable
private fun getCategoryName(category: HelpCategory): String {
    return when (Locale.getDefault().language) {
        "ru" -> category.nameRu
        else -> category.nameEn
    }
}

/**
 * Uses the same locale rule as getCategoryName, so a category's name and description always come
 * from the same language.
 */
@Composable
private fun getCategoryDescription(category: HelpCategory): String {
    return when (Locale.getDefault().language) {
        "ru" -> category.descriptionRu
        else -> category.descriptionEn
    }
}

@Preview(showBackground = true)
@Composable
private fun HelpCenterCategoriesPreview() {
    MaterialTheme {
        Box {
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun CategoryCardPreview() {
    MaterialTheme {
        Box {
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun ArticleListItemPreview() {
    MaterialTheme {
        Box {
        }
    }
}
