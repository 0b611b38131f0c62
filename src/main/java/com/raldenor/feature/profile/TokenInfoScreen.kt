package com.raldenor.feature.profile

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.PNMiniChart
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.profile.data.TokenOverviewResponse
import com.raldenor.feature.profile.data.TokenPriceResponse
import java.util.Locale

/** Chart periods offered by the screen, as sent to the history endpoint. */
private val TokenInfoPeriods = listOf("1h", "24h", "7d", "30d")

/**
 * Token information: price with 1h/24h/7d changes, a price chart with period selection, market
 * statistics, the token's identity (network, contract, decimals, supply) and the project's
 * highlights, utility, economy notes and links. Data comes from [TokenInfoViewModel].
 */
@Composable
fun TokenInfoScreen(
    onBack: () -> Unit,
    viewModel: TokenInfoViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = stringResource(R.string.token_info_screen_title),
                onBackClick = onBack,
                actions = {
                    IconButton(onClick = { viewModel.refresh() }, enabled = !state.isRefreshing && !state.isLoading) {
                        Icon(
                            Icons.Default.Refresh,
                            contentDescription = stringResource(R.string.token_info_refresh_content_description),
                            tint = PNSemanticTheme.colors.textSecondary,
                        )
                    }
                },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding.sanitizedPaddingValues())) {
            when {
                state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    PNRedesignLoadingIndicator()
                }
                state.error != null && state.overview == null && state.price == null -> TokenInfoError(
                    message = state.error.orEmpty(),
                    onRetry = { viewModel.onIntent(TokenInfoIntent.Retry) },
                )
                else -> TokenInfoContent(state = state, onIntent = viewModel::onIntent)
            }
        }
    }
}

@Composable
private fun TokenInfoError(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = message,
            style = PNRedesignTypography.infoNote,
            color = PNSemanticTheme.colors.error,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(16.dp))
        PNRedesignButton(
            text = stringResource(R.string.token_info_retry),
            onClick = onRetry,
            variant = PNRedesignButtonVariant.Secondary,
        )
    }
}

@Composable
private fun TokenInfoContent(state: TokenInfoUiState, onIntent: (TokenInfoIntent) -> Unit) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item { PriceBlock(state.price) }
        item { ChartBlock(state, onIntent) }
        state.price?.takeIf { it.unavailable != true }?.let { price -> item { StatisticsBlock(price) } }
        val overview = state.overview
        if (overview == null) {
            item {
                PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.token_info_overview)) {
                    Text(
                        stringResource(R.string.token_info_overview_unavailable),
                        style = PNRedesignTypography.infoNote,
                        color = PNSemanticTheme.colors.textSecondary,
                    )
                }
            }
        } else {
            item { IdentityBlock(overview, state.price) }
            if (overview.highlights.isNotEmpty()) item { BulletBlock(stringResource(R.string.token_info_highlights), overview.highlights) }
            if (overview.utility.isNotEmpty()) item { BulletBlock(stringResource(R.string.token_info_utility), overview.utility) }
            if (overview.economy_contours.isNotEmpty()) item { BulletBlock(stringResource(R.string.token_info_economy), overview.economy_contours) }
            if (overview.links.isNotEmpty()) item { LinksBlock(overview) }
            item {
                Text(
                    text = "${stringResource(R.string.token_info_last_updated_label)} ${overview.last_updated}",
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textMuted,
                )
            }
        }
    }
}

@Composable
private fun PriceBlock(price: TokenPriceResponse?) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.token_info_price)) {
        val usd = price?.price_usd?.takeIf { price.unavailable != true }
        if (usd == null) {
            Text(
                stringResource(R.string.token_info_price_unavailable),
                style = PNRedesignTypography.infoNote,
                color = PNSemanticTheme.colors.textSecondary,
            )
            return@PNRedesignBlock
        }
        Text(text = "$$usd", style = PNRedesignTypography.number, fontWeight = FontWeight.Bold, color = PNSemanticTheme.colors.textPrimary)
        price.price_bnb?.let {
            Text(text = "$it BNB", style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            ChangeValue(stringResource(R.string.token_info_period_1h), price.price_change_1h)
            ChangeValue(stringResource(R.string.token_info_change_24h), price.price_change_24h)
            ChangeValue(stringResource(R.string.token_info_change_7d), price.price_change_7d)
        }
    }
}

@Composable
private fun ChangeValue(label: String, change: Float?) {
    Column {
        Text(label, style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
        val color = when {
            change == null || change == 0f -> PNSemanticTheme.colors.textMuted
            change > 0f -> PNSemanticTheme.colors.success
            else -> PNSemanticTheme.colors.error
        }
        Text(
            text = change?.let { String.format(Locale.US, "%+.2f%%", it) } ?: "—",
            style = PNRedesignTypography.label,
            fontWeight = FontWeight.SemiBold,
            color = color,
        )
    }
}

@Composable
private fun ChartBlock(state: TokenInfoUiState, onIntent: (TokenInfoIntent) -> Unit) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.token_info_price_chart)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TokenInfoPeriods.forEach { period ->
                val label = when (period) {
                    "1h" -> stringResource(R.string.token_info_period_1h)
                    "24h" -> stringResource(R.string.token_info_period_24h)
                    "7d" -> stringResource(R.string.token_info_period_7d)
                    else -> stringResource(R.string.token_info_period_30d)
                }
                PNRedesignChip(
                    text = label,
                    selected = state.selectedPeriod == period,
                    onClick = { onIntent(TokenInfoIntent.SelectPeriod(period)) },
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        Box(modifier = Modifier.fillMaxWidth().height(140.dp), contentAlignment = Alignment.Center) {
            when {
                state.isChartLoading -> PNRedesignLoadingIndicator()
                state.chartPrices.size < 2 -> Text(
                    stringResource(R.string.token_info_no_data),
                    style = PNRedesignTypography.infoNote,
                    color = PNSemanticTheme.colors.textSecondary,
                )
                else -> PNMiniChart(
                    prices = state.chartPrices,
                    modifier = Modifier.fillMaxWidth(),
                    height = 140.dp,
                    strokeWidth = 2.5f,
                )
            }
        }
    }
}

@Composable
private fun StatisticsBlock(price: TokenPriceResponse) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.token_info_statistics)) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            StatRow(stringResource(R.string.token_info_market_cap), price.market_cap?.let { "$$it" })
            StatRow(stringResource(R.string.token_info_volume_24h), price.volume_24h?.let { "$$it" })
            StatRow(stringResource(R.string.token_info_liquidity), price.liquidity?.let { "$$it" })
        }
    }
}

@Composable
private fun IdentityBlock(overview: TokenOverviewResponse, price: TokenPriceResponse?) {
    val token = overview.token
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val copiedText = stringResource(R.string.token_info_address_copied)
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.token_info_token_identity)) {
        Text(
            text = "${token.name} (${token.symbol})",
            style = PNRedesignTypography.blockName,
            fontWeight = FontWeight.Bold,
            color = PNSemanticTheme.colors.textPrimary,
        )
        Spacer(Modifier.height(8.dp))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            StatRow(stringResource(R.string.token_info_network_label), token.network.ifBlank { price?.chain })
            StatRow(stringResource(R.string.token_info_decimals_label), token.decimals.toString())
            StatRow(stringResource(R.string.token_info_total_supply), token.total_supply)
            val contract = token.contract.ifBlank { price?.contract_address.orEmpty() }
            if (contract.isNotBlank()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            clipboard.setText(AnnotatedString(contract))
                            Toast.makeText(context, copiedText, Toast.LENGTH_SHORT).show()
                        },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = contract,
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    Icon(
                        Icons.Default.ContentCopy,
                        contentDescription = stringResource(R.string.token_info_copy_address),
                        tint = PNSemanticTheme.colors.accent,
                        modifier = Modifier.size(16.dp),
                    )
                }
            }
        }
    }
}

@Composable
private fun BulletBlock(title: String, lines: List<String>) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = title) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            lines.forEach { line ->
                Text(text = "• $line", style = PNRedesignTypography.infoNote, color = PNSemanticTheme.colors.textPrimary)
            }
        }
    }
}

@Composable
private fun LinksBlock(overview: TokenOverviewResponse) {
    val uriHandler = LocalUriHandler.current
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.token_info_contract_links)) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            overview.links.forEach { link ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { runCatching { uriHandler.openUri(link.url) } }
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = link.label,
                        style = PNRedesignTypography.infoNote,
                        color = PNSemanticTheme.colors.accent,
                        modifier = Modifier.weight(1f),
                    )
                    Icon(Icons.Default.OpenInNew, contentDescription = null, tint = PNSemanticTheme.colors.textMuted, modifier = Modifier.size(16.dp))
                }
            }
        }
    }
}

@Composable
private fun StatRow(label: String, value: String?) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
        Text(
            text = value?.takeIf { it.isNotBlank() } ?: "—",
            style = PNRedesignTypography.label,
            color = PNSemanticTheme.colors.textPrimary,
        )
    }
}
