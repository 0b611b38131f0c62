package com.raldenor.feature.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private fun BigDecimal.amountText(): String = setScale(2, RoundingMode.HALF_UP).toPlainString()

/** The value of [amount] in USD at [exchangeRate], or null without a positive rate. */
private fun usdText(amount: BigDecimal, exchangeRate: BigDecimal?): String? =
    exchangeRate?.takeIf { it.signum() > 0 }?.let { "≈ $${amount.multiply(it).amountText()}" }

/** Hero balance of a linked wallet with its pending rewards and credits. */
@Composable
internal fun WalletBalanceDisplay(
    balance: BigDecimal,
    pendingRewards: BigDecimal,
    credits: BigDecimal?,
    displayCurrency: String,
    exchangeRate: BigDecimal?,
    onNavigateToSupport: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val semantic = PNSemanticTheme.colors
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = "${balance.amountText()} $displayCurrency",
            style = PNRedesignTypography.sectionTitle,
            fontWeight = FontWeight.ExtraBold,
            color = semantic.accent,
        )
        usdText(balance, exchangeRate)?.let { Text(it, style = PNRedesignTypography.hint, color = semantic.textSecondary) }
        CreditsBreakdownDisplay(
            pendingRewards = pendingRewards,
            credits = credits,
            displayCurrency = displayCurrency,
            exchangeRate = exchangeRate,
            accentColor = semantic.accent,
            textSecondary = semantic.textSecondary,
            onNavigateToSupport = onNavigateToSupport,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** Pending rewards and credits; shown alone when the wallet has no on-chain balance yet. */
@Composable
internal fun CreditsBreakdownDisplay(
    pendingRewards: BigDecimal,
    credits: BigDecimal?,
    displayCurrency: String,
    exchangeRate: BigDecimal?,
    accentColor: Color,
    textSecondary: Color,
    onNavigateToSupport: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(stringResource(R.string.wallet_pending_rewards), style = PNRedesignTypography.infoNote, color = textSecondary)
            Text("+${pendingRewards.amountText()} $displayCurrency", style = PNRedesignTypography.infoNote, color = accentColor)
        }
        if (credits != null) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("Credits", style = PNRedesignTypography.infoNote, color = textSecondary)
                Text("${credits.amountText()} $displayCurrency", style = PNRedesignTypography.infoNote, color = accentColor)
            }
            usdText(credits, exchangeRate)?.let {
                Text(it, style = PNRedesignTypography.hint, color = textSecondary, modifier = Modifier.align(Alignment.End))
            }
        }
        Text(
            text = stringResource(com.raldenor.core.common.R.string.settings_section_support),
            style = PNRedesignTypography.hint,
            color = accentColor,
            modifier = Modifier.clickable(onClick = onNavigateToSupport),
        )
    }
}

/** A text-style action button, used for Copy and the explorer link. */
@Composable
internal fun LinkButton(onClick: () -> Unit, text: String, modifier: Modifier = Modifier) {
    TextButton(onClick = onClick, modifier = modifier) {
        Text(text = text, style = PNRedesignTypography.label, color = PNSemanticTheme.colors.accent)
    }
}

private val txTimeFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault())

/** One recent wallet transaction with its amount, time and an explorer link. */
@Composable
internal fun RecentTransactionItem(
    txid: String,
    timestamp: Instant,
    amount: BigDecimal,
    isReceive: Boolean,
    destination: String?,
    isDarkTheme: Boolean,
    textPrimary: Color,
    textSecondary: Color,
    positive: Color,
    negative: Color,
    onViewOnExplorer: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onViewOnExplorer)
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(
                text = destination ?: stringResource(R.string.wallet_tx_unknown),
                style = PNRedesignTypography.infoNote,
                color = textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            Text(
                text = (if (isReceive) "+" else "-") + amount.amountText(),
                style = PNRedesignTypography.infoNote,
                fontWeight = FontWeight.SemiBold,
                color = if (isReceive) positive else negative,
            )
        }
        Text(
            text = "${txTimeFormat.format(timestamp)} · ${if (txid.length > 12) txid.take(6) + "…" + txid.takeLast(4) else txid}",
            style = PNRedesignTypography.label,
            color = if (isDarkTheme) textSecondary else textSecondary.copy(alpha = 0.9f),
        )
    }
}
