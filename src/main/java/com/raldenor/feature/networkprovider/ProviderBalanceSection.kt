/*
 * Renders a provider dashboard balance block in Jetpack Compose: a header, two metric cards for
 * earned PNODE and its USDT equivalent, optional pending and debt panels, and an hourly-rate block
 * that switches between an empty state and a live rate row. ProviderBalanceSection passes raw
 * doubles to ProviderHeroMetricCard, which animates toward each new value and formats it through
 * formatWithThousands; the rate's USD hint goes through formatUsdtAdaptive instead. All state is
 * local to the composable: an infinite transition drives the pulsing dot, and a flag set by a
 * LaunchedEffect keyed on isProviding runs the badge shimmer. The USDT card and the rate hint both
 * multiply by priceUsd, so with the default price of 0 the card reads 0.00 and the hint is hidden.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.modifier.shimmerEffect
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors

/**
 * Значение, которое показывается в hero «заработано»: availableBalance как есть.
 */
fun providerBalanceDisplayValue(availableBalance: Double): Double = availableBalance

/**
 * Hero-блок "Баланс и доход" на Provider Dashboard: заработанные PNODE и их
 * USDT-эквивалент, плашки pending и долга, текущая ставка в час.
 */
@Composable
fun ProviderBalanceSection(
    availableBalance: Double,
    pendingEarnings: Double,
    hourlyRate: Double,
    isProviding: Boolean,
    /**
     * Цена PNODE в USD. При 0 строка USD-эквивалента ставки не показывается.
     */
    priceUsd: Double = 0.0,
    /**
     * Долг. Плашка долга появляется, если > 0.
     */
    debt: Double = 0.0,
) {
    // Two theme sources are used side by side: semantic colors for text, warning, error and
    // success, and redesign colors for block fills and the cyan accent.
    val colors = PNSemanticTheme.colors
    val pnColors = LocalPNRedesignColors.current
    // The same displayed value feeds both cards, so the USDT card always matches the PNODE card;
    // for example 12.5 PNODE with priceUsd 0.08 shows 1.00 USDT.
    val displayedEarned = providerBalanceDisplayValue(availableBalance)
    /** Пульсация точки в бейдже «Зарабатываю». */
    val earningTransition = rememberInfiniteTransition(label = "earningPulse")
    // Runs from 0.4 to 1.0 over 1000 ms and back again, forever; it is read only by the dot's tint
    // in the earning badge, so the pulse is visible only while isProviding is true.
    val dotAlpha by earningTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(tween(1000), RepeatMode.Reverse),
        label = "dotAlpha",
    )
    /** Свечение ставки; значение сейчас нигде не читается. */
    val rateGlowAlpha by earningTransition.animateFloat(
        initialValue = 0.7f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(tween(1200), RepeatMode.Reverse),
        label = "rateGlowAlpha",
    )

    /**
     * Shimmer на бейдже «Зарабатываю» при включении провайдера. 2s единожды.
     */
    var showBadgeShimmer by remember { mutableStateOf(false) }
    // The effect restarts whenever isProviding changes and also runs on first composition, so a
    // section that appears already providing still gets the shimmer once; a change to false starts
    // an effect that does nothing.
    LaunchedEffect(isProviding) {
        if (isProviding) {
            showBadgeShimmer = true
            // Suspends without blocking the UI thread; the shimmer flag is cleared 2000 ms later
            // unless the coroutine is cancelled first by a key change or by leaving composition.
            kotlinx.coroutines.delay(2000)
            showBadgeShimmer = false
        }
    }

    // Children are stacked in fixed order (header, cards, pending panel, debt panel, rate block)
    // with 12.dp between them; hidden panels emit nothing and take no space.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Заголовок секции и подсказка под ним.
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = stringResource(R.string.provider_hero_balance_title),
                color = colors.textPrimary,
                style = PNRedesignTypography.sectionTitle,
            )
            // This 2.dp gap applies only between title and hint, inside the header column, not the
            // 12.dp spacing of the outer column.
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = stringResource(R.string.provider_balance_info_hint),
                color = colors.textSecondary,
                style = PNRedesignTypography.hint.copy(fontSize = 11.sp),
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            )
        }

        /**
         * Слева «заработано» PNODE (7 знаков), справа эквивалент в USDT =
         * PNODE × priceUsd (2 знака).
         */
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both cards use weight(1f), so they split the row width equally no matter how long
            // the formatted numbers are; this one shows 7 decimals.
            ProviderHeroMetricCard(
                label = stringResource(R.string.provider_hero_settled_label),
                value = displayedEarned,
                decimals = 7,
                unit = "PNODE",
                accent = colors.textPrimary,
                modifier = Modifier.weight(1f),
            )
            // The product is computed on every recomposition, not cached; with priceUsd 0.0 it is
            // 0.0 and shows as 0.00.
            ProviderHeroMetricCard(
                label = stringResource(R.string.provider_hero_usdt_balance),
                value = displayedEarned * priceUsd,
                decimals = 2,
                unit = "USDT",
                accent = pnColors.primaryCyan,
                modifier = Modifier.weight(1f),
            )
        }

        /**
         * Плашка pending earnings. Показываем ТОЛЬКО если pending > 0.
         */
        if (pendingEarnings > 0.0) {
            // Zero or negative pending values skip the whole panel, so this block only ever
            // formats positive amounts.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(pnColors.blockFill.copy(alpha = pnColors.blockFillAlpha))
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    text = stringResource(R.string.provider_hero_pending_label),
                    color = colors.textSecondary,
                    style = PNRedesignTypography.label,
                )
                // Locale.US forces a '.' decimal point regardless of the device locale, and the
                // formatted string is passed as an argument into the string resource; 0.0000123
                // becomes 0.000012, i.e. 6 decimals rather than the 7 used by the earned card.
                Text(
                    text = stringResource(
                        R.string.provider_hero_pending_value,
                        "%.6f".format(java.util.Locale.US, pendingEarnings),
                    ),
                    color = colors.warning,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    style = PNRedesignTypography.number,
                )
                Text(
                    text = stringResource(R.string.provider_hero_settlement_hint),
                    color = colors.textMuted,
                    fontSize = 11.sp,
                    style = PNRedesignTypography.hint,
                )
            }
        }

        /**
         * Плашка долга. Показываем только когда debt > 0.
         */
        if (debt > 0.0) {
            // Same layout as the pending panel but tinted with the error color at 12% alpha; a
            // debt of 0 or below is not shown.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.error.copy(alpha = 0.12f))
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    text = stringResource(R.string.provider_hero_debt_label),
                    color = colors.error,
                    style = PNRedesignTypography.label,
                )
                // Formatted like pending with 6 decimals and Locale.US, e.g. 1.5 becomes 1.500000
                // before being inserted into the resource string.
                Text(
                    text = stringResource(
                        R.string.provider_hero_debt_value,
                        "%.6f".format(java.util.Locale.US, debt),
                    ),
                    color = colors.error,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    style = PNRedesignTypography.number,
                )
                Text(
                    text = stringResource(R.string.provider_hero_debt_hint),
                    color = colors.textMuted,
                    fontSize = 11.sp,
                    style = PNRedesignTypography.hint,
                )
            }
        }

        // The rate block is always rendered; only its content below the label depends on
        // isEmptyStats.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(pnColors.blockFill.copy(alpha = pnColors.blockFillAlpha))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = stringResource(R.string.provider_hero_rate_label),
                color = colors.textPrimary,
                style = PNRedesignTypography.blockName,
            )
            /**
             * Пустое состояние, только если hourlyRate, availableBalance и
             * pendingEarnings нулевые и провайдер не запущен.
             */
            val isEmptyStats =
                hourlyRate == 0.0 && availableBalance == 0.0 && pendingEarnings == 0.0 && !isProviding
            // Debt and priceUsd play no part in this choice, so a provider with only a debt still
            // sees the empty state; conversely, rate 0, balance 0, pending 0 but isProviding true
            // shows the live row with 0.000000.
            if (isEmptyStats) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top,
                ) {
                    Icon(
                        Icons.Default.Bolt,
                        contentDescription = "Balance",
                        modifier = Modifier.size(24.dp),
                        tint = pnColors.primaryCyan.copy(alpha = 0.5f),
                    )
                    androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = stringResource(R.string.provider_hero_empty_stats),
                        color = colors.textMuted,
                        style = PNRedesignTypography.hint,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                    )
                }
            } else {
                // With a single child, SpaceBetween leaves the inner row at the start edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        if (isProviding) {
                            // Modifier order matters: clip comes before background so the green
                            // fill follows the 20.dp rounded shape, shimmerEffect is toggled by
                            // the two-second flag, and padding is applied last so it sits inside
                            // the fill.
                            Row(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(20.dp))
                                    .background(colors.success.copy(alpha = 0.12f))
                                    .shimmerEffect(showBadgeShimmer)
                                    .padding(horizontal = 10.dp, vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                Icon(
                                    Icons.Default.FiberManualRecord,
                                    contentDescription = "Balance",
                                    modifier = Modifier.size(8.dp),
                                    tint = colors.success.copy(alpha = dotAlpha),
                                )
                                Text(
                                    text = stringResource(R.string.provider_hero_earning_now),
                                    color = colors.success,
                                    fontWeight = FontWeight.SemiBold,
                                    style = PNRedesignTypography.label,
                                )
                            }
                        }
                        // The rate is cyan while providing or whenever it is positive; for example
                        // stopped, rate 0 and balance 3 skips the empty state and shows 0.000000
                        // in the primary text color.
                        Text(
                            text = stringResource(R.string.provider_hero_rate_value, "%.6f".format(java.util.Locale.US, hourlyRate)),
                            color = if (isProviding || hourlyRate > 0.0) pnColors.primaryCyan else colors.textPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            style = PNRedesignTypography.number,
                        )
                        /**
                         * USD-эквивалент ставки: `hourlyRate × priceUsd`, secondary хинтом.
                         * Если priceUsd или ставка равны 0 — не показываем.
                         */
                        if (priceUsd > 0.0 && hourlyRate > 0.0) {
                            // For example a rate of 0.5 PNODE/h at a price of 0.02 gives 0.01,
                            // which is not below 0.01, so the hint reads ≈ $0.01/h.
                            val usdPerHour = hourlyRate * priceUsd
                            Text(
                                text = "≈ " + formatUsdtAdaptive(usdPerHour) + "/h",
                                color = colors.textMuted,
                                fontSize = 12.sp,
                                style = PNRedesignTypography.hint,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Адаптивный USDT-форматтер:
 * - `0` → `$0.00`
 * - `< 0.01` → 4 знака
 * - `< 1000` → 2 знака
 * - `≥ 1000` → 2 знака с разделителем тысяч
 */
private fun formatUsdtAdaptive(value: Double): String = when {
    // Branches are tried top to bottom, so order decides the format: 0.004 gives $0.0040, 12.3
    // gives $12.30 and 1234.5 gives $1,234.50; the only caller passes strictly positive values, so
    // the first branch is not reached from this file.
    value == 0.0 -> "$0.00"
    value < 0.01 -> "$%.4f".format(java.util.Locale.US, value)
    value < 1_000.0 -> "$%.2f".format(java.util.Locale.US, value)
    else -> "$" + "%,.2f".format(java.util.Locale.US, value)
}

/**
 * Компактная карточка метрики для hero balance: подпись, число с анимацией
 * count-up и единица измерения.
 */
@Composable
private fun ProviderHeroMetricCard(
    label: String,
    value: Double,
    decimals: Int,
    unit: String,
    accent: androidx.compose.ui.graphics.Color,
    modifier: Modifier = Modifier,
) {
    val colors = PNSemanticTheme.colors
    val pnColors = LocalPNRedesignColors.current
    // The animation works on Float, so the Double is narrowed and loses precision beyond about
    // seven significant digits; each new target is reached in 250 ms.
    val animatedValue by animateFloatAsState(
        targetValue = value.toFloat(),
        animationSpec = tween(250),
        label = "countUp",
    )
    // While the count-up runs the card shows the Float value; once animatedValue equals
    // value.toFloat() the original Double is formatted instead, so the settled card keeps the full
    // precision needed for 7 decimals.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(pnColors.blockFill.copy(alpha = pnColors.blockFillAlpha))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = label,
            color = colors.textSecondary,
            style = PNRedesignTypography.label,
        )
        /**
         * Явный fontSize 18.sp поверх стиля PNRedesignTypography.number, в одну строку.
         */
        Text(
            text = formatWithThousands(if (animatedValue == value.toFloat()) value else animatedValue.toDouble(), decimals),
            color = accent,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            style = PNRedesignTypography.number,
            maxLines = 1,
        )
        // The unit uses the card's accent at 70% alpha, so it follows the same color as the number
        // above.
        Text(
            text = unit,
            color = accent.copy(alpha = 0.7f),
            style = PNRedesignTypography.hint,
        )
    }
}

/** Форматирует число с фиксированным количеством знаков после точки:
 * десятичная точка и пробел между группами по 3 цифры, независимо от
 * разделителей пользовательского locale.
 */
fun formatWithThousands(value: Double, decimals: Int): String {
    // A new DecimalFormat is built per call; setting minimum and maximum fraction digits to the
    // same value pins the exact count, and the default HALF_EVEN rounding turns 0.125 with 2
    // decimals into 0.12, while 1234567.891 becomes 1 234 567.89.
    val fmt = java.text.DecimalFormat().apply {
        minimumFractionDigits = decimals
        maximumFractionDigits = decimals
        isGroupingUsed = true
        // Десятичная точка, группировка через пробел.
        val symbols = decimalFormatSymbols
        // The space replaces whatever grouping character the default locale supplies.
        symbols.groupingSeparator = ' '
        symbols.decimalSeparator = '.'
        // The getter returns a copy of the symbols, so the changed separators only take effect
        // once the copy is assigned back here.
        decimalFormatSymbols = symbols
        // Grouping is set to 3 explicitly rather than relying on the default locale pattern.
        groupingSize = 3
    }
    return fmt.format(value)
}

/** Форматирует hourlyRate с 7 знаками и суффиксом «PNODE».
 */
fun formatHourlyRate(value: Double): String =
    formatWithThousands(value, 7) + " PNODE"
