/*
 * Renders a wallet balance card in Compose. While loading it shows a shimmer skeleton. Otherwise
 * it shows a header with an edit button, the PNODE balance to two decimals and an approximate USD
 * value. When a token price is present it adds a divider and a row of three PriceInfoItem cells
 * for price, 24h change and 24h volume. One balance value, taken from creditsPnode first and
 * walletInfo second, feeds both the big number and the USD estimate. The card keeps no state and
 * recomposes only from its parameters, with colors taken from the caller or PNSemanticTheme.
 */
package com.raldenor.feature.profile.walletdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.shimmer.shimmerEffect
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.profile.R
import com.raldenor.feature.profile.TokenPrice
import com.raldenor.feature.profile.WalletInfo

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Wallet detail balance card:
 *  - PNODE balance as a big number, with a "Change" text button
 *  - Approximate USD value (balance × token price)
 *  - When a token price is known: price, 24h change and 24h volume
 */
@Composable
fun BalanceDetailCard(
    walletInfo: WalletInfo?,
    creditsPnode: BigDecimal? = null,
    tokenPrice: TokenPrice?,
    isLoading: Boolean,
    isDarkTheme: Boolean,
    textPrimary: Color,
    textSecondary: Color,
    accentColor: Color,
    onChangeWallet: () -> Unit,
) {
    // Semantic palette for the card surface and status colors.
    val pnC = PNSemanticTheme.colors
    // Dark theme picks surfaceHover and light theme picks surface, and the chosen color fills the
    // whole padded Box below.
    val cardBackground =
        if (isDarkTheme) pnC.surfaceHover else pnC.surface

    // The block wraps a single full-width Box, so the background and the 20dp padding apply to
    // both the skeleton and the loaded layout.
    PNRedesignBlock(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(cardBackground)
                    .padding(20.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Prefer credits when available, fallback to wallet_info balance
            val balance = creditsPnode ?: walletInfo?.balance
            // While loading, only three fixed-size shimmer bars render. No text and no edit button
            // appear, so onChangeWallet can't be triggered until isLoading is false.
            if (isLoading) {
                // Loading skeleton
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Box(
                        modifier =
                            Modifier
                                .width(120.dp)
                                .height(20.dp)
                                .shimmerEffect(),
                    )
                    Box(
                        modifier =
                            Modifier
                                .width(200.dp)
                                .height(40.dp)
                                .shimmerEffect(),
                    )
                    Box(
                        modifier =
                            Modifier
                                .width(150.dp)
                                .height(18.dp)
                                .shimmerEffect(),
                    )
                }
            } else {
                Column(verticalArrangement = Arrangement.Top) {
                    // Header: PNODE Balance + Change Wallet button
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = stringResource(R.string.wallet_balance_pnode),
                            color = textSecondary,
                            style = PNRedesignTypography.blockName,
                        )
                        // The button only forwards to onChangeWallet; what changing the wallet
                        // does is left to the caller.
                        PNRedesignButton(
                            text = stringResource(R.string.action_edit),
                            onClick = onChangeWallet,
                            variant = PNRedesignButtonVariant.Text,
                            size = PNRedesignButtonSize.Sm,
                        )
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // PNODE Balance — big number
                    Row(
                        verticalAlignment = Alignment.Bottom,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // A null balance shows "0.00", so a missing balance looks the same as a
                        // zero one. A creditsPnode of zero still wins over walletInfo, because the
                        // elvis operator above only falls back on null.
                        val formattedBalance =
                            if (balance != null) {
                                // US symbols fix the comma grouping and dot decimal separator,
                                // whatever the device locale is.
                                val symbols = DecimalFormatSymbols(Locale.US)
                                val df = DecimalFormat("#,##0.00", symbols)
                                // Rounding happens before formatting, so HALF_UP decides the last
                                // digit. For example, 1234.565 becomes 1234.57 and prints
                                // "1,234.57", while 0.004 becomes 0.00 and prints "0.00".
                                df.format(balance.setScale(2, RoundingMode.HALF_UP))
                            } else {
                                "0.00"
                            }
                        Text(
                            text = formattedBalance,
                            color = textPrimary,
                            // Bold with tabular, lining numerals.
                            style =
                                PNRedesignTypography.number.copy(
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = PNFonts.ui,
                                    fontFeatureSettings = "tnum, lnum",
                                ),
                        )
                        // "PNODE" unit label
                        Text(
                            text = "PNODE",
                            color = accentColor,
                            style = PNRedesignTypography.blockName,
                            modifier = Modifier.padding(bottom = 4.dp),
                        )
                    }

                    Spacer(modifier = Modifier.height(4.dp))

                    // USD equivalent — prefer tokenPrice over wallet_info's own conversion
                    val usdValue =
                        if (balance != null && tokenPrice != null) {
                            // A zero or negative price gives null, and the text then shows the
                            // dash. In that case walletInfo's own conversion is not tried, because
                            // this branch was already taken.
                            tokenPrice.priceUsd.let { price ->
                                if (price.signum() > 0) balance.multiply(price) else null
                            }
                        } else {
                            // This branch is reached when the balance or the token price is null,
                            // and tokenPrice itself may be passed as null here. A null walletInfo
                            // also yields null, which shows the dash.
                            walletInfo?.balanceInUsd(tokenPrice)
                        }
                    // Format: "≈ $X.XX"
                    Text(
                        text = if (usdValue != null) "\u2248 ${formatUsd(usdValue)}" else "\u2248 $\u2014",
                        color = textSecondary,
                        style = PNRedesignTypography.infoNote,
                    )

                    // ── Divider ──
                    if (tokenPrice != null) {
                        // Everything from here on renders only when tokenPrice is non-null.
                        // Without a price, the card ends at the USD line.
                        Spacer(modifier = Modifier.height(16.dp))
                        // The divider reuses the secondary text color at 20% alpha, so it follows
                        // whatever palette the caller passes in.
                        HorizontalDivider(
                            color = textSecondary.copy(alpha = 0.2f),
                        )
                        Spacer(modifier = Modifier.height(16.dp))

                        // ── Price Info Row ──
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Current Price
                            PriceInfoItem(
                                label = stringResource(R.string.wallet_price_label),
                                value = tokenPrice.getFormattedPriceUsd(),
                                textPrimary = textPrimary,
                                textSecondary = textSecondary,
                            )

                            // 24h Change — value uses status colors:
                            //   positive  → success
                            //   negative  → error
                            //   neutral   → textMuted
                            val changeColor =
                                when {
                                    // Neutral is checked first, so it wins even if isPositive24h
                                    // is also true. Any case that is neither neutral nor positive
                                    // falls to the error color.
                                    tokenPrice.isNeutral24h -> pnC.textMuted
                                    tokenPrice.isPositive24h -> pnC.success
                                    else -> pnC.error
                                }
                            // This is the only cell that passes valueColor; the other two fall
                            // back to textPrimary inside PriceInfoItem.
                            PriceInfoItem(
                                label = stringResource(R.string.wallet_24h_label),
                                value = tokenPrice.getFormattedChange24h(),
                                valueColor = changeColor,
                                textPrimary = textPrimary,
                                textSecondary = textSecondary,
                            )

                            // Volume 24h
                            PriceInfoItem(
                                label = stringResource(R.string.wallet_volume_24h),
                                value = formatCompact(tokenPrice.volume24h),
                                textPrimary = textPrimary,
                                textSecondary = textSecondary,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Stacks a label in textSecondary over a bold value in a horizontally centered column. When
 * valueColor is null, the value uses textPrimary instead.
 */
@Composable
fun PriceInfoItem(
    label: String,
    value: String,
    valueColor: Color? = null,
    textPrimary: Color,
    textSecondary: Color,
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = label,
            color = textSecondary,
            style = PNRedesignTypography.hint,
        )
        Text(
            text = value,
            color = valueColor ?: textPrimary,
            style = PNRedesignTypography.blockName.copy(fontWeight = FontWeight.Bold),
        )
    }
}
