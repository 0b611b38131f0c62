/*
 * Draws a rounded horizontal balance strip. It always holds an available-balance chip, a pending
 * chip when the rules allow, and a tappable action chip when both a label and a callback are
 * given. Every chip comes from the same private card composable and gets an equal weight, so they
 * split the width evenly. Both amounts go through the BigDecimal extension, which rounds half up
 * to the requested number of decimals and groups thousands using the shared US symbols.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.raldenor.core.designsystem.theme.PNFonts
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Fixed separators make the output the same on every device locale. For example, 1234.5 with two
 * decimals always becomes "1,234.50". Each formatting call builds a new DecimalFormat from this
 * one shared symbols object.
 */
private val usSymbols = DecimalFormatSymbols(Locale.US).apply {
    groupingSeparator = ','
    decimalSeparator = '.'
}

@Composable
fun PNBalanceBar(
    available: BigDecimal,
    pending: BigDecimal = BigDecimal.ZERO,
    modifier: Modifier = Modifier,
    currencyPrefix: String = "$",
    currencySuffix: String = "",
    decimals: Int = 2,
    availableLabel: String = "Balance",
    pendingLabel: String = "Pending",
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    showPendingWhenZero: Boolean = false,
    showAvailableLabel: Boolean = false,
    containerColor: Color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
    chipColor: Color = MaterialTheme.colorScheme.surface,
    borderColor: Color = MaterialTheme.colorScheme.outline.copy(alpha = 0.22f),
    availableColor: Color = MaterialTheme.colorScheme.primary,
    pendingColor: Color = MaterialTheme.colorScheme.tertiary,
    actionColor: Color = MaterialTheme.colorScheme.primary,
    availableCurrencyPrefix: String = currencyPrefix,
    availableLabelMaxLines: Int = 1
) {
    // The pending chip appears only when pending is strictly positive, unless showPendingWhenZero
    // forces it on. Forcing it shows the chip for any value, zero or negative included.
    val hasPending = pending > BigDecimal.ZERO
    val shouldShowPending = showPendingWhenZero || hasPending

    // The intrinsic minimum height sets the row's height from its tallest chip. Because every chip
    // fills the full height, a two-line labelled chip makes the single-line chips beside it
    // equally tall.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .clip(RoundedCornerShape(12.dp))
            .background(containerColor)
            .padding(6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The available amount uses availableCurrencyPrefix, which defaults to currencyPrefix.
        // This lets it differ from the prefix on the pending chip. Its label shows only when
        // showAvailableLabel is true.
        BalanceChip(
            icon = Icons.Default.AccountBalanceWallet,
            text = "$availableCurrencyPrefix${available.formatAmount(decimals)}$currencySuffix",
            textColor = availableColor,
            chipColor = chipColor,
            borderColor = borderColor,
            modifier = Modifier.weight(1f),
            label = if (showAvailableLabel) availableLabel else null,
            labelMaxLines = availableLabelMaxLines
        )

        if (shouldShowPending) {
            // With default arguments, a pending value of 12.5 renders as "Pending: +$12.50". The
            // "+" is always added as literal text. No label is passed, so this chip stays on one
            // line.
            BalanceChip(
                icon = Icons.Default.Schedule,
                text = "$pendingLabel: +$currencyPrefix${pending.formatAmount(decimals)}$currencySuffix",
                textColor = pendingColor,
                chipColor = chipColor,
                borderColor = borderColor,
                modifier = Modifier.weight(1f),
                label = null
            )
        }

        // A label without a callback, or a callback without a label, adds no action chip.
        if (actionLabel != null && onAction != null) {
            BalanceChip(
                icon = Icons.AutoMirrored.Filled.TrendingUp,
                text = actionLabel,
                textColor = actionColor,
                chipColor = chipColor,
                borderColor = borderColor,
                modifier = Modifier.weight(1f),
                label = null,
                onClick = onAction
            )
        }
    }
}

/**
 * Draws one bordered card with an icon and text. Its fillMaxHeight depends on the parent row's
 * intrinsic height to match sibling chips.
 */
@Composable
private fun BalanceChip(
    icon: ImageVector,
    text: String,
    textColor: Color,
    chipColor: Color,
    borderColor: Color,
    modifier: Modifier = Modifier,
    label: String? = null,
    onClick: (() -> Unit)? = null,
    labelMaxLines: Int = 1
) {
    Card(
        modifier = modifier.fillMaxHeight(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = chipColor),
        border = BorderStroke(1.dp, borderColor)
    ) {
        // Clickable comes before padding in the chain, so the padding area is also tappable. With
        // a null onClick the row gets no click handling at all.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The icon has no content description, so screen readers rely on the text beside it.
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = textColor
            )
            // Without a label, the amount is one ellipsized line filling the remaining width. With
            // a label, the label sits above the amount at 80% alpha, and only the label's line
            // count is configurable.
            if (label == null) {
                Text(
                    text = text,
                    style = MaterialTheme.typography.labelMedium,
                    fontFamily = PNFonts.ui,
                    fontWeight = FontWeight.SemiBold,
                    color = textColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
            } else {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = label,
                        style = MaterialTheme.typography.labelSmall,
                        fontFamily = PNFonts.ui,
                        color = textColor.copy(alpha = 0.8f),
                        maxLines = labelMaxLines,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = text,
                        style = MaterialTheme.typography.labelMedium,
                        fontFamily = PNFonts.ui,
                        fontWeight = FontWeight.SemiBold,
                        color = textColor,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

/**
 * Negative decimals are clamped to zero. The pattern then has exactly that many fixed fraction
 * digits, so "#,##0.00" always prints two, for example.
 */
private fun BigDecimal.formatAmount(decimals: Int): String {
    val normalizedDecimals = decimals.coerceAtLeast(0)
    val pattern = if (normalizedDecimals == 0) {
        "#,##0"
    } else {
        buildString {
            append("#,##0.")
            append("0".repeat(normalizedDecimals))
        }
    }
    val formatter = DecimalFormat(pattern, usSymbols)
    // BigDecimal rounds half up before formatting, so the formatter never rounds a second time.
    // For example, 1234.565 at 2 decimals becomes 1234.57 and prints "1,234.57", and 999.5 at 0
    // decimals becomes "1,000".
    return formatter.format(setScale(normalizedDecimals, RoundingMode.HALF_UP))
}
