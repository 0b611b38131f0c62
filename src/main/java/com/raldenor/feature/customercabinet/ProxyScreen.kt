/*
 * Shows the proxy bandwidth screen for ProxyViewModel: it collects the view model's state and
 * draws one of three bodies, a spinner while loading, an error with a retry button, or a scrolling
 * list. Every user action goes back to the view model as a ProxyIntent, and one-off ProxyEffect
 * values from its effects flow become snackbar messages. When state.showSubscribeDialog is set, a
 * confirmation dialog appears for the plan whose id matches selectedPlanId. An active subscription
 * card replaces the plan list. Its refresh button reloads all data, and its copy button puts the
 * full API key on the system clipboard.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.designsystem.theme.PNSemanticColors
import androidx.compose.material3.Icon
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.Icons
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.bandwidth.BandwidthPlanResponse
import com.raldenor.core.network.model.bandwidth.BandwidthSubscriptionResponse
import java.util.Locale
import kotlin.math.max
import kotlin.ranges.coerceIn

/**
 * Экран прокси/bandwidth управления.
 *
 * Показывает список доступных планов, активные подписки,
 * API key, статистику использования и действие подписки.
 *
 * Зависимости: ProxyViewModel, PNRedesignScaffold, PNRedesignBlock,
 * PNRedesignButton, PNRedesignTopBar.
 */
@Composable
fun ProxyScreen(
    onBack: () -> Unit,
    viewModel: ProxyViewModel = hiltViewModel()
) {
    // Collects only while the lifecycle is at least STARTED, so state changes made in the
    // background show up when the screen returns.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Remembered so the same host survives recomposition; both the effect collector and
    // SnackbarHost below must share this instance.
    val snackbarHostState = remember { SnackbarHostState() }
    val semantic = PNSemanticTheme.colors

    // Обработка эффектов
    LaunchedEffect(Unit) {
        // Keyed on Unit, so collection starts once per entry into composition. showSnackbar
        // suspends until the snackbar goes away, so effects that arrive close together are shown
        // one after another, not dropped.
        viewModel.effects.collect { effect ->
            when (effect) {
                is ProxyEffect.ShowMessage -> {
                    snackbarHostState.showSnackbar(message = effect.message)
                }
                is ProxyEffect.SubscribeSuccess -> {
                    // The Context captured at composition resolves the text here, because
                    // stringResource cannot be called inside a coroutine.
                    snackbarHostState.showSnackbar(message = context.getString(R.string.proxy_subscribe_success))
                }
            }
        }

    }

    // Диалог подтверждения подписки
    if (state.showSubscribeDialog) {
        // If selectedPlanId is null or matches no loaded plan, the dialog still opens with its
        // title and buttons but has no body text.
        val plan = state.plans.find { it.id == state.selectedPlanId }
        AlertDialog(
            onDismissRequest = { viewModel.onIntent(ProxyIntent.DismissDialog) },
            confirmButton = {
                TextButton(onClick = { viewModel.onIntent(ProxyIntent.ConfirmSubscribe) }) {
                    Text(ProxyScreenLabels.confirm)
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.onIntent(ProxyIntent.DismissDialog) }) {
                    Text(ProxyScreenLabels.dismiss)
                }
            },
            title = { Text(ProxyScreenLabels.confirmTitle) },
            text = {
                if (plan != null) {
                    // Price is formatted with Locale.US and two decimals, so 4.5 becomes "4.50"
                    // with a dot whatever the device locale is.
                    Text(
                        stringResource(
                            R.string.proxy_subscribe_confirm_message,
                            plan.name,
                            "${String.format(Locale.US, "%.2f", plan.priceUsd)}",
                            plan.bandwidthGb
                        )
                    )
                }
            }
        )
    }

    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = stringResource(R.string.proxy_title),
                onBackClick = onBack
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        if (state.isLoading) {
            // Loading takes precedence over everything, so already loaded plans or subscriptions
            // are hidden while isLoading is true.
            Box(
                modifier = Modifier.padding(paddingValues).fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else if (state.error != null && state.plans.isEmpty()) {
            // The full-screen error appears only when no plans are loaded. With an error but a
            // non-empty plan list, the list branch below is used instead.
            Box(
                modifier = Modifier.padding(paddingValues).fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // The branch condition has already checked error for null, which is what the
                    // non-null assertion relies on.
                    Text(
                        text = state.error!!,
                        color = semantic.textSecondary,
                        style = PNRedesignTypography.hint
                    )
                    // Retry sends the same LoadData intent as the refresh icon on the subscription
                    // card.
                    PNRedesignButton(
                        text = stringResource(R.string.action_retry),
                        onClick = { viewModel.onIntent(ProxyIntent.LoadData) },
                        variant = PNRedesignButtonVariant.Secondary,
                        size = PNRedesignButtonSize.Md
                    )
                }
            }
        } else {
            // Scaffold insets are applied first, then the design-system horizontal screen padding
            // inside them.
            LazyColumn(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxSize()
                    .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Header
                item { ProxyScreenLabels.header() }

                // Active subscription card
                val activeSub = state.subscriptions.firstOrNull {
                    // Exact, case-sensitive match on "active". Only the first such subscription is
                    // shown, and any other subscriptions never appear on this screen.
                    it.status == "active"
                }
                // An active subscription hides the whole plan list, so a subscribed user sees only
                // the card.
                if (activeSub != null) {
                    item {
                        // Separately loaded usage wins over the subscription's own counters, and
                        // each of the two fields falls back on its own when state.usage is null.
                        ActiveSubscriptionCard(
                            subscription = activeSub,
                            usedBytes = state.usage?.bandwidthUsedBytes ?: activeSub.bandwidthUsedBytes,
                            limitBytes = state.usage?.bandwidthLimitBytes ?: activeSub.bandwidthLimitBytes,
                            onRefreshUsage = { viewModel.onIntent(ProxyIntent.LoadData) },
                            onCopyApiKey = { copyToClipboard(context, activeSub.apiKey) }
                        )
                    }
                }

                // Plans
                if (state.plans.isNotEmpty() && activeSub == null) {
                    // The header is shown whenever any plans exist, even if the filter below
                    // removes all of them.
                    item { ProxyScreenLabels.plansHeader() }
                    // Only plans flagged isActive get cards. Ids must be unique because LazyColumn
                    // throws on duplicate item keys.
                    val activePlans = state.plans.filter { it.isActive }
                    // isSubscribing is always false here, so the button stays enabled. Tapping
                    // only sends SelectPlan, and the purchase happens after ConfirmSubscribe in
                    // the dialog.
                    items(activePlans, key = { it.id }) { plan ->
                        ProxyPlanCard(
                            plan = plan,
                            isSubscribing = false,
                            onSubscribe = {
                                viewModel.onIntent(ProxyIntent.SelectPlan(plan.id))
                            }
                        )
                    }
                }

                // Empty state
                if (state.plans.isEmpty() && !state.isLoading) {
                    // An empty plan list with a non-null error was already sent to the error
                    // branch, so this message appears only when loading finished with no plans and
                    // no error.
                    item {
                        ProxyScreenLabels.emptyState()
                    }
                }
                // Footer note
                item { ProxyScreenLabels.footer() }
            }
        }
    }
}

/**
 * Карточка тарифа для покупки.
 */
@Composable
private fun ProxyPlanCard(
    plan: BandwidthPlanResponse,
    isSubscribing: Boolean,
    onSubscribe: () -> Unit
) {
    val semantic = PNSemanticTheme.colors

    // Card for one purchasable plan, with name and optional description on the left, the monthly
    // price on the right, and then the bandwidth and a subscribe button.
    PNRedesignBlock {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Weight lets the name column take the leftover width while the price keeps its
                // natural width.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = plan.name,
                        color = semantic.textPrimary,
                        style = PNRedesignTypography.blockName,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Copied to a local val so the isNullOrBlank check smart-casts it to a
                    // non-null String; a property from another module cannot be smart-cast.
                    val description = plan.description
                    if (!description.isNullOrBlank()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = description,
                            color = semantic.textSecondary,
                            style = PNRedesignTypography.hint
                        )
                    }
                }
                // The first $ is a literal dollar sign before the template, so 9.0 renders as
                // "$9.00/mo".
                Text(
                    text = "$${String.format(Locale.US, "%.2f", plan.priceUsd)}/mo",
                    color = semantic.textPrimary,
                    style = PNRedesignTypography.blockName,
                    fontWeight = FontWeight.Bold
                )
            }

            // Bandwidth info
            val deviceInfo = buildString {
                // bandwidthGb is printed as is, for example 100 gives "100 GB".
                append("${plan.bandwidthGb} GB")
            }
            Text(
                text = deviceInfo,
                color = semantic.textSecondary,
                style = PNRedesignTypography.hint
            )

            // While isSubscribing is true the label becomes "..." and the button is disabled,
            // which blocks repeated taps.
            PNRedesignButton(
                text = if (isSubscribing) "..." else stringResource(R.string.proxy_subscribe_button),
                onClick = onSubscribe,
                modifier = Modifier.fillMaxWidth(),
                variant = PNRedesignButtonVariant.Primary3D,
                size = PNRedesignButtonSize.Md,
                enabled = !isSubscribing
            )
        }
    }
}

/**
 * Карточка активной подписки с прогресс-баром использования.
 */
@Composable
private fun ActiveSubscriptionCard(
    subscription: BandwidthSubscriptionResponse,
    usedBytes: Long,
    limitBytes: Long,
    onRefreshUsage: () -> Unit,
    onCopyApiKey: () -> Unit
) {
    val semantic = PNSemanticTheme.colors
    // Bytes are converted with 1024³ in double arithmetic, so 1610612736 bytes gives 1.5.
    val usedGb = usedBytes / (1024.0 * 1024 * 1024)
    // Floored at 0.001, so a zero or negative limit still yields a positive value for display.
    val limitGb = max(limitBytes / (1024.0 * 1024 * 1024), 0.001)
    // The divisor is at least 1 to avoid division by zero, and the ratio is clamped to 0..1. For
    // example 5 GiB used of 10 GiB gives 0.5, and usage beyond the limit gives 1.
    val progress = (usedBytes.toFloat() / max(limitBytes, 1L).toFloat()).coerceIn(0f, 1f)

    PNRedesignBlock {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.proxy_active_subscription),
                    color = semantic.textPrimary,
                    style = PNRedesignTypography.blockName,
                    fontWeight = FontWeight.SemiBold
                )
                // Refresh does not fetch usage alone; the callback sends LoadData, which reloads
                // the whole screen.
                IconButton(
                    onClick = onRefreshUsage,
                    modifier = Modifier.size(32.dp)
                ) {
                    ProxyRefreshIcon(semantic)
                }
            }

            // API Key
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = stringResource(R.string.proxy_api_key),
                        color = semantic.textSecondary,
                        style = PNRedesignTypography.label
                    )
                    // Only the first 24 characters are shown, followed by "..." even when the key
                    // is shorter than that.
                    Text(
                        text = subscription.apiKey.take(24) + "...",
                        color = semantic.textPrimary,
                        style = PNRedesignTypography.hint
                    )
                }
                // Copies the full key, not the truncated text shown beside it.
                IconButton(
                    onClick = onCopyApiKey,
                    modifier = Modifier.size(32.dp)
                ) {
                    ProxyCopyIcon(semantic)
                }
            }

            // Usage progress
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = stringResource(R.string.proxy_usage),
                        color = semantic.textSecondary,
                        style = PNRedesignTypography.label
                    )
                    // Used amount has two decimals and the limit is rounded to a whole number, so
                    // 1.5 GiB of 10 GiB reads "1.50 / 10 GB".
                    Text(
                        text = String.format(Locale.US, "%.2f / %.0f GB", usedGb, limitGb),
                        color = semantic.textSecondary,
                        style = PNRedesignTypography.label
                    )
                }
                // The bar turns to the error color only above 0.9, so 9.5 of 10 (0.95) is red
                // while exactly 0.9 keeps the accent color.
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth(),
                    color = if (progress > 0.9f) semantic.error else semantic.accent,
                    trackColor = semantic.surfaceHover
                )
            }

            // Expiry info
            val expiresAt = subscription.expiresAt
            // Only the first ten characters are passed to the string; for an ISO-8601 timestamp
            // that is the yyyy-MM-dd part.
            if (!expiresAt.isNullOrBlank()) {
                Text(
                    text = stringResource(R.string.proxy_expires, expiresAt.take(10)),
                    color = semantic.textSecondary,
                    style = PNRedesignTypography.hint
                )
            }
        }
    }
}

/**
 * Утилита для копирования в буфер обмена.
 */
private fun copyToClipboard(context: android.content.Context, text: String) {
    // Looks up the clipboard service by name and casts it to ClipboardManager.
    val clipboard = context.getSystemService(android.content.Context.CLIPBOARD_SERVICE)
        as ClipboardManager
    // "API Key" is only the clip's label; the clip's text is the full string passed in.
    val clip = ClipData.newPlainText("API Key", text)
    // Replaces whatever the system clipboard held before.
    clipboard.setPrimaryClip(clip)
}

// Texts and headers of the proxy screen's dialog and list sections.
internal object ProxyScreenLabels {
    /**
     * Getters are composable, so each read resolves the string again under the current
     * configuration. The confirm button reuses the subscribe button text.
     */
    val confirm: String
        @Composable get() = stringResource(R.string.proxy_subscribe_button)
    val dismiss: String
        @Composable get() = stringResource(R.string.action_cancel)
    val confirmTitle: String
        @Composable get() = stringResource(R.string.proxy_subscribe_confirm_title)

    /**
     * Uses the same string resource as the top bar title, shown again as the list's first item.
     */
    @Composable
    fun header() {
        Text(stringResource(R.string.proxy_title), style = PNRedesignTypography.sectionTitle, color = PNSemanticTheme.colors.textPrimary)
    }

    @Composable
    fun plansHeader() {
        Text(stringResource(R.string.proxy_plans_title), style = PNRedesignTypography.blockName, color = PNSemanticTheme.colors.textPrimary)
    }

    @Composable
    fun emptyState() {
        Text(stringResource(R.string.proxy_no_plans), style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
    }

    @Composable
    fun footer() {
        // Adds only vertical space, so the list's last card does not sit flush against the bottom
        // edge.
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Refresh glyph tinted with the secondary text color; the content description gives screen readers
 * a label for the icon-only button.
 */
@Composable
private fun ProxyRefreshIcon(semantic: PNSemanticColors) {
    Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.proxy_refresh_usage), tint = semantic.textSecondary)
}

/**
 * Copy glyph for the API key row, labelled for accessibility the same way as the refresh icon.
 */
@Composable
private fun ProxyCopyIcon(semantic: PNSemanticColors) {
    Icon(Icons.Default.ContentCopy, contentDescription = stringResource(R.string.proxy_copy_api_key), tint = semantic.textSecondary)
}
