/*
 * Renders a swipeable onboarding flow driven by OnboardingViewModel. Its state is collected as
 * Compose state, page changes from the pager are reported back as PageChanged intents, and button
 * taps send Skip, Next or GetStarted intents. One-shot effects from the view model either call
 * onComplete or show a snackbar. Theme and locale are not stored here: theme values are mapped
 * between ThemeMode and PNThemeMode in both directions and handed to the caller's callbacks.
 * OnboardingPageContent draws one page, shrinking the emoji and fading the text when it is not the
 * pager's current page.
 */
package com.raldenor.feature.onboarding

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.common.locale.AppLocale
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.designsystem.component.PNAuthQuickControls
import com.raldenor.core.designsystem.component.PNThemeMode
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.rememberHapticFeedback
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import kotlinx.coroutines.launch

@Composable
fun OnboardingScreen(
    onComplete: () -> Unit,
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    onThemeModeSelect: (ThemeMode) -> Unit = {},
    onLocaleSelected: (AppLocale) -> Unit = {},
    viewModel: OnboardingViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, so the
    // UI reads the latest state again when it returns to the foreground.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // pageCount is a lambda that reads state.totalPages, so the pager's page count follows the
    // view model's count rather than being fixed when the pager state is first remembered.
    val pagerState = rememberPagerState(pageCount = { state.totalPages })
    val coroutineScope = rememberCoroutineScope()
    // The view and feedback pair is passed to HapticUtils.performClick by every button in the
    // screen.
    val (hapticView, hapticFeedback) = rememberHapticFeedback()
    // Remembered so one host survives recomposition; the effect collector writes to it and the
    // SnackbarHost in the scaffold displays from it.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on Unit, so effects are collected once for the life of this composition. showSnackbar
    // suspends until the snackbar is dismissed, so any effect behind it, including NavigateToDashboard,
    // waits until then.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is OnboardingEffect.NavigateToDashboard -> onComplete()
                is OnboardingEffect.ShowError -> {
                    snackbarHostState.showSnackbar(effect.message)
                }
            }
        }
    }

    // Sync pager page with ViewModel state
    LaunchedEffect(pagerState.currentPage) {
        // Restarts whenever the pager's current page changes, whether from a swipe or from the
        // scroll that Next starts, so the view model learns about both kinds of change.
        viewModel.onIntent(OnboardingIntent.PageChanged(pagerState.currentPage))
    }

    // Theme mode mapping
    val pnThemeMode = when (themeMode) {
        // Any ThemeMode other than LIGHT or DARK, including SYSTEM, falls to PNThemeMode.SYSTEM.
        ThemeMode.LIGHT -> PNThemeMode.LIGHT
        ThemeMode.DARK -> PNThemeMode.DARK
        else -> PNThemeMode.SYSTEM
    }

    PNRedesignScaffold(
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState) { data ->
                Snackbar(snackbarData = data)
            }
        },
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            // ── Top bar: Skip button + language & theme controls ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PNAuthQuickControls(
                    themeMode = pnThemeMode,
                    onThemeModeSelect = { pnMode ->
                        val mode = when (pnMode) {
                            // Reverse of the mapping above, so a choice made in the quick controls
                            // reaches the caller as a ThemeMode.
                            PNThemeMode.LIGHT -> ThemeMode.LIGHT
                            PNThemeMode.DARK -> ThemeMode.DARK
                            else -> ThemeMode.SYSTEM
                        }
                        onThemeModeSelect(mode)
                    },
                    onLocaleSelected = onLocaleSelected,
                )
                // Skip shows on every page but the last. With totalPages 3, pages 0 and 1 show it
                // and page 2 hides it; with 0 or 1 pages the test fails and it never shows. It
                // uses the view model's page, so it updates only after the PageChanged round trip.
                if (state.currentPage < state.totalPages - 1) {
                    PNRedesignButton(
                        text = stringResource(R.string.onboarding_skip),
                        onClick = {
                            HapticUtils.performClick(hapticView, hapticFeedback)
                            viewModel.onIntent(OnboardingIntent.SkipClicked)
                        },
                        variant = PNRedesignButtonVariant.Text,
                        enabled = !state.isLoading,
                    )
                }
            }

            // ── Page content (HorizontalPager with swipe support) ──
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.weight(1f),
            ) { page ->
                val onboardingPage = onboardingPages.getOrNull(page)
                // An index with no matching entry in onboardingPages renders an empty page instead of
                // failing.
                if (onboardingPage != null) {
                    // isCurrentPage compares against the pager's own current page rather than the
                    // view model state, so the page animations react as soon as the pager settles.
                    OnboardingPageContent(
                        page = onboardingPage,
                        isCurrentPage = page == pagerState.currentPage,
                    )
                }
            }

            // ── Animated page indicators ──
            Row(
                modifier = Modifier.padding(vertical = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // One dot is drawn per page in state.totalPages, and the selected dot follows
                // state.currentPage.
                repeat(state.totalPages) { index ->
                    val isSelected = index == state.currentPage
                    // Selected dots grow from 8dp to 12dp. A damping ratio below 1 lets the spring
                    // overshoot a little before it settles.
                    val dotSize by animateDpAsState(
                        targetValue = if (isSelected) 12.dp else 8.dp,
                        animationSpec = spring(dampingRatio = 0.6f),
                        label = "indicatorSize",
                    )
                    // The accent colour marks the selected dot; the others use the border colour
                    // at 40% opacity, blended over 300ms.
                    val dotColor by animateColorAsState(
                        targetValue = if (isSelected) {
                            PNSemanticTheme.colors.accent
                        } else {
                            PNSemanticTheme.colors.borderDefault.copy(alpha = 0.4f)
                        },
                        animationSpec = tween(300),
                        label = "indicatorColor",
                    )
                    Box(
                        modifier = Modifier
                            .size(dotSize)
                            .clip(CircleShape)
                            .background(dotColor),
                    )
                }
            }

            // ── Navigation button ──
            if (state.currentPage < state.totalPages - 1) {
                // Shown while a page remains after the current one; the last page swaps in the Get
                // Started button below.
                PNRedesignButton(
                    text = stringResource(R.string.onboarding_next),
                    onClick = {
                        HapticUtils.performClick(hapticView, hapticFeedback)
                        coroutineScope.launch {
                            // The check runs again inside the coroutine and reads the current
                            // state value, so a page change since the tap cannot scroll past the
                            // last page. From page 0 this scrolls to page 1. launch does not
                            // suspend, so NextClicked is sent before the scroll finishes, and the
                            // scroll is cancelled if the screen leaves composition.
                            if (state.currentPage < state.totalPages - 1) {
                                pagerState.animateScrollToPage(state.currentPage + 1)
                            }
                        }
                        viewModel.onIntent(OnboardingIntent.NextClicked)
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                // Also shown when totalPages is 1 or 0, since the Next test fails then. While
                // isLoading is set, the label switches to the loading text and the button is
                // disabled, so GetStartedClicked cannot be sent again until loading clears.
                PNRedesignButton(
                    text = stringResource(
                        if (state.isLoading) R.string.onboarding_loading
                        else R.string.onboarding_get_started
                    ),
                    onClick = {
                        HapticUtils.performClick(hapticView, hapticFeedback)
                        viewModel.onIntent(OnboardingIntent.GetStartedClicked)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.isLoading,
                )
            }

            // Fixed gap that keeps the bottom button off the lower edge of the scaffold's padded
            // area.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Draws one page: an emoji, a title and a description, centred in a column. isCurrentPage defaults
 * to true, so a caller outside the pager gets the page at full size and opacity.
 */
@Composable
internal fun OnboardingPageContent(
    page: OnboardingPage,
    isCurrentPage: Boolean = true,
) {
    // Animated emoji scale — bigger on current page
    val emojiScale by animateFloatAsState(
        targetValue = if (isCurrentPage) 1.0f else 0.8f,
        animationSpec = spring(
            dampingRatio = 0.6f,
            stiffness = Spring.StiffnessLow,
        ),
        label = "emojiScale",
    )

    // Animated text alpha
    val textAlpha by animateFloatAsState(
        targetValue = if (isCurrentPage) 1.0f else 0.5f,
        animationSpec = tween(300),
        label = "textAlpha",
    )

    // Arrangement.Center centres the three texts vertically inside the space the pager gives each
    // page.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The emoji uses twice the number style's font size. Modifier.scale applies in the drawing
        // layer, so shrinking it to 0.8 does not change its layout size or move the texts below.
        Text(
            text = page.emoji,
            fontSize = PNRedesignTypography.number.fontSize * 2,
            style = PNRedesignTypography.number,
            modifier = Modifier.scale(emojiScale),
        )
        Spacer(modifier = Modifier.height(32.dp))
        // The title and description share textAlpha, so both fade to 0.5 together on pages that
        // are not current.
        Text(
            text = stringResource(page.titleRes),
            style = PNRedesignTypography.number,
            color = PNSemanticTheme.colors.accent,
            textAlign = TextAlign.Center,
            modifier = Modifier.alpha(textAlpha),
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Text and alignment come from the page's resource ids, so each page's copy follows the
        // app's current locale.
        Text(
            text = stringResource(page.descriptionRes),
            style = PNRedesignTypography.infoNote,
            color = PNSemanticTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            modifier = Modifier.alpha(textAlpha),
        )
    }
}
