/*
 * Renders the premium purchase screen from a single state object collected out of
 * PremiumViewModel. One branch is chosen in a fixed order: loading, error with retry, empty list,
 * purchase success, or the list of entitlement cards. The list can be followed by a purchase form
 * for the selected active entitlement. Every user action (select, amount edits, MAX, buy, retry,
 * dismiss) goes back to the view model as a call, and the screen redraws from the new state it
 * emits. The composables here keep no state of their own except the per-card expiry countdown,
 * which ticks locally once per second.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignOutlinedButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.response.investor.PremiumEntitlementDto
import com.raldenor.feature.investor_cabinet.R
import com.raldenor.feature.investor_cabinet.PremiumViewModel
import java.time.Instant
import java.util.Locale
import kotlinx.coroutines.delay

// Lists premium entitlements and lets the user buy PNODE with USDT.
@Composable
fun PremiumScreen(
    onBack: () -> Unit,
    viewModel: PremiumViewModel = hiltViewModel(),
) {
    // State collection runs only while the lifecycle is at least STARTED, so the screen stops
    // observing in the background and recomposes whenever the view model emits a new state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Semantic colours (error, success, muted text, accent) used by every branch below come from
    // this theme lookup.
    val colors = PNSemanticTheme.colors
    val scheme = LocalPNRedesignColors.current

    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = stringResource(R.string.investor_premium_title),
                onBackClick = onBack,
            )
        },
    ) { innerPadding ->
        when {
            // The when picks the first matching branch, so order matters. Loading hides everything
            // else, an error hides the list, and an empty list is checked before purchaseSuccess,
            // so the success view can appear only while entitlements are non-empty.
            state.isLoading -> {
                PNRedesignLoadingIndicator(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                )
            }

            // Full-screen error state: the message is centred, with a retry button under it.
            state.error != null -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .padding(PNRedesignSpacing.gapLarge),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = state.error ?: "",
                        style = PNRedesignTypography.infoNote,
                        color = colors.error,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                    // Retry only asks the view model to reload entitlements. The next state it
                    // emits decides which branch shows.
                    PNRedesignButton(
                        text = stringResource(R.string.investor_retry),
                        onClick = { viewModel.loadEntitlements() },
                    )
                }
            }

            // Empty state is shown when loading finished without error but no entitlements came
            // back. It has no action, only an icon and two explanatory texts.
            state.entitlements.isEmpty() -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .padding(PNRedesignSpacing.gapLarge),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Only the height is fixed at 48dp here. The width follows the icon's own
                    // sizing.
                    Icon(
                        imageVector = Icons.Filled.Star,
                        contentDescription = "Premium",
                        modifier = Modifier.height(48.dp),
                        tint = colors.textMuted,
                    )
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                    Text(
                        text = stringResource(R.string.investor_premium_empty),
                        style = PNRedesignTypography.blockName,
                        color = colors.textSecondary,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                    Text(
                        text = stringResource(R.string.investor_premium_empty_desc),
                        style = PNRedesignTypography.hint,
                        color = colors.textMuted,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // The success view replaces the list entirely until the user dismisses it. Its three
            // numbers come from the purchaseSuccess object held in state.
            state.purchaseSuccess != null -> {
                // onDismiss calls dismissSuccess on the view model. Once purchaseSuccess is no
                // longer set, the when falls through to the list again.
                PurchaseSuccessContent(
                    pnodeAmount = state.purchaseSuccess!!.pnodeAmount,
                    usdSpent = state.purchaseSuccess!!.usdSpent,
                    floorPrice = state.purchaseSuccess!!.floorPrice,
                    onDismiss = { viewModel.dismissSuccess() },
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                )
            }

            else -> {
                // Main content: cards and an optional form in one lazy list, with horizontal
                // screen padding and gapMedium between items.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
                ) {
                    // Leading spacer item. Together with the trailing one it adds extra space at
                    // the top and bottom on top of spacedBy, which only spaces between items.
                    item {
                        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                    }

                    // Entitlement list
                    items(state.entitlements) { entitlement ->
                        val isSelected = state.selectedEntitlementId == entitlement.id
                        // A card counts as selected when its id equals selectedEntitlementId in
                        // state. Tapping its select button sends that id to the view model, which
                        // drives both the card highlight and which entitlement feeds the form.
                        EntitlementCard(
                            entitlement = entitlement,
                            isSelected = isSelected,
                            onSelect = { viewModel.selectEntitlement(entitlement.id) },
                        )
                    }

                    // Purchase form for selected entitlement
                    val selected = viewModel.getSelectedEntitlement()
                    // The form is added as one extra item only when the view model returns a
                    // selected entitlement and it is active. Selecting an expired entitlement
                    // therefore shows no form. Amount text, balance, purchasing flag and purchase
                    // error all come from state, so the form itself holds nothing.
                    if (selected != null && selected.isActive) {
                        item {
                            PurchaseForm(
                                entitlement = selected,
                                usdtBalance = state.usdtBalance,
                                amountText = state.amountText,
                                onAmountChange = { viewModel.setAmount(it) },
                                onMaxClick = { viewModel.setMaxAmount() },
                                onBuyClick = { viewModel.buyPnode() },
                                isPurchasing = state.isPurchasing,
                                error = state.purchaseError,
                            )
                        }
                    }

                    item {
                        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                    }
                }
            }
        }
    }
}

/**
 * Card for one entitlement. It shows active or expired status, the source event, the remaining USD
 * quota, a used/max progress bar with labels, the floor price and a live countdown. A select
 * button appears only for an active card that is not selected yet.
 */
@Composable
private fun EntitlementCard(
    entitlement: PremiumEntitlementDto,
    isSelected: Boolean,
    onSelect: () -> Unit,
) {
    val colors = PNSemanticTheme.colors
    val strokes = LocalPNRedesignStrokes.current
    val dark = LocalPNRedesignColors.current.isDark

    // Each card runs its own countdown keyed on its expiresAt string, so every card ticks on its
    // own.
    val expiryText = rememberExpiryText(entitlement.expiresAt)

    // Stroke choice: a selected card always gets the accent stroke. An unselected card gets the
    // basic stroke in dark theme but still the accent stroke in light theme, so in light theme the
    // border looks the same whether the card is selected or not.
    val cardStroke = when {
        isSelected -> strokes.accent
        dark -> strokes.basic
        else -> strokes.accent
    }

    PNRedesignBlock(
        strokeBrush = cardStroke,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        ) {
            // Status row
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Star,
                        contentDescription = "Premium",
                        modifier = Modifier.height(PNRedesignSpacing.iconSizeMd),
                        tint = colors.warning,
                    )
                    Spacer(modifier = Modifier.width(PNRedesignSpacing.gapXSmall))
                    Text(
                        text = stringResource(R.string.investor_premium_label),
                        style = PNRedesignTypography.blockName,
                        fontWeight = FontWeight.Bold,
                        color = colors.textPrimary,
                    )
                }
                // Status label and colour both follow isActive: success colour for active, error
                // colour for expired.
                Text(
                    text = if (entitlement.isActive) {
                        stringResource(R.string.investor_status_active)
                    } else {
                        stringResource(R.string.investor_status_expired)
                    },
                    style = PNRedesignTypography.hint,
                    fontWeight = FontWeight.SemiBold,
                    color = if (entitlement.isActive) colors.success else colors.error,
                )
            }

            // Source event
            Text(
                text = entitlement.sourceEvent,
                style = PNRedesignTypography.hint,
                color = colors.textMuted,
            )

            // Remaining quota
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = stringResource(R.string.investor_premium_remaining_quota),
                    style = PNRedesignTypography.infoNote,
                    color = colors.textSecondary,
                )
                // Locale.US with %,.2f gives comma grouping and a dot decimal regardless of device
                // locale, and the leading $ is a literal. For example, 1234.5 renders as
                // $1,234.50.
                Text(
                    text = "$${String.format(Locale.US, "%,.2f", entitlement.remainingUsd)}",
                    style = PNRedesignTypography.number,
                    fontWeight = FontWeight.Bold,
                    color = colors.accent,
                )
            }

            // Progress bar: used / max
            val progress = if (entitlement.maxLimitUsd > 0) {
                (entitlement.usedUsd / entitlement.maxLimitUsd).toFloat().coerceIn(0f, 1f)
            } else 0f
            // The progress value is usedUsd divided by maxLimitUsd, clamped to 0..1, or 0 when the
            // max is not positive, which avoids a division by zero. For example, 250 used of 1000
            // gives 0.25, and 1200 used of 1000 is clamped to 1. The lambda form lets the
            // indicator read the value when it draws.
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(PNRedesignSpacing.gapXSmall),
                color = colors.accent,
                trackColor = colors.surfaceHover,
            )

            // Used / Max labels
            Text(
                text = stringResource(
                    R.string.investor_premium_used_of_max,
                    String.format(Locale.US, "%,.2f", entitlement.usedUsd),
                    String.format(Locale.US, "%,.2f", entitlement.maxLimitUsd),
                ),
                style = PNRedesignTypography.hint,
                color = colors.textMuted,
            )

            // Floor price
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = stringResource(R.string.investor_premium_floor_price),
                    style = PNRedesignTypography.hint,
                    color = colors.textSecondary,
                )
                // The floor price uses four decimals because it is a per-unit price. For example,
                // 0.0125 renders as $0.0125.
                Text(
                    text = "$${String.format(Locale.US, "%,.4f", entitlement.effectivePriceUsd)}",
                    style = PNRedesignTypography.infoNote,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.textPrimary,
                )
            }

            // Countdown
            Text(
                text = expiryText,
                style = PNRedesignTypography.hint,
                color = colors.textMuted,
            )

            // Select button for active entitlements that are not selected yet
            if (entitlement.isActive && !isSelected) {
                // The button is hidden once the card is selected, and never shown on expired
                // cards, so only active unselected cards offer selection.
                PNRedesignOutlinedButton(
                    text = stringResource(R.string.investor_premium_select),
                    onClick = onSelect,
                    modifier = Modifier.fillMaxWidth(),
                    size = PNRedesignButtonSize.Sm,
                )
            }
        }
    }
}

/**
 * Purchase form for the selected entitlement. Everything it shows is derived on each recomposition
 * from the raw amountText and the entitlement's numbers. Edits, MAX and buy are forwarded as
 * callbacks without any local state.
 */
@Composable
private fun PurchaseForm(
    entitlement: PremiumEntitlementDto,
    usdtBalance: Double,
    amountText: String,
    onAmountChange: (String) -> Unit,
    onMaxClick: () -> Unit,
    onBuyClick: () -> Unit,
    isPurchasing: Boolean,
    error: String?,
) {
    val colors = PNSemanticTheme.colors
    val strokes = LocalPNRedesignStrokes.current
    val dark = LocalPNRedesignColors.current.isDark

    // Any text that does not parse as a Double, such as an empty field, "abc" or a grouped
    // "1,000", counts as 0. That hides the preview and disables the buy button.
    val usdAmount = amountText.toDoubleOrNull() ?: 0.0
    val floorPrice = entitlement.effectivePriceUsd
    // The preview is the USD amount divided by the floor price, or 0 when the price is not
    // positive. For example, 100 USD at 0.25 gives 400 PNODE.
    val pnodePreview = if (floorPrice > 0) usdAmount / floorPrice else 0.0
    // The purchasable ceiling is the smaller of the remaining quota and the wallet balance. For
    // example, a quota of 500 with a balance of 120 gives 120.
    val maxPurchasable = minOf(entitlement.remainingUsd, usdtBalance)
    // The warning compares only against the balance. An amount above the quota but within the
    // balance shows no warning here, yet canBuy still keeps the button disabled.
    val exceedsBalance = usdAmount > 0 && usdAmount > usdtBalance
    // Buying needs no request in flight and an amount in the range (0, maxPurchasable]. With the
    // ceiling of 120 above, 120 is allowed and 120.01 is not.
    val canBuy = !isPurchasing && usdAmount > 0 && usdAmount <= maxPurchasable

    // The form's stroke follows the theme only: basic in dark, accent in light.
    PNRedesignBlock(
        strokeBrush = if (dark) strokes.basic else strokes.accent,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
        ) {
            Text(
                text = stringResource(R.string.investor_premium_buy_pnode),
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.Bold,
                color = colors.textPrimary,
            )

            // USDT balance
            Text(
                text = stringResource(
                    R.string.investor_premium_usdt_available,
                    String.format(Locale.US, "%,.2f", usdtBalance),
                ),
                style = PNRedesignTypography.hint,
                color = colors.textSecondary,
            )

            // Amount input + MAX
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            ) {
                // The raw text goes straight to the view model, which owns amountText, and the
                // field is locked while a purchase is in progress. The decimal keyboard only
                // suggests input and does not stop non-numeric text, which parses to 0 above.
                PNRedesignTextField(
                    value = amountText,
                    onValueChange = onAmountChange,
                    modifier = Modifier.weight(1f),
                    label = stringResource(R.string.investor_premium_amount_label),
                    enabled = !isPurchasing,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
                // MAX only notifies the view model. The amount it fills in is decided there and
                // comes back through amountText.
                PNRedesignOutlinedButton(
                    text = stringResource(R.string.investor_max),
                    onClick = onMaxClick,
                    size = PNRedesignButtonSize.Sm,
                )
            }

            // Validation warnings
            if (exceedsBalance) {
                // Shown only for a positive amount above the USDT balance, as set by
                // exceedsBalance.
                Text(
                    text = stringResource(R.string.investor_premium_insufficient_balance),
                    style = PNRedesignTypography.hint,
                    color = colors.error,
                )
            }

            // PNODE preview
            if (usdAmount > 0) {
                // The preview row and floor disclaimer show for any positive amount, even one over
                // the balance or quota. The number is formatted to two decimals with US grouping.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(
                        text = stringResource(R.string.investor_premium_you_receive),
                        style = PNRedesignTypography.infoNote,
                        color = colors.textSecondary,
                    )
                    Text(
                        text = stringResource(
                            R.string.investor_premium_pnode_preview,
                            String.format(Locale.US, "%,.2f", pnodePreview),
                        ),
                        style = PNRedesignTypography.number,
                        fontWeight = FontWeight.Bold,
                        color = colors.accent,
                    )
                }

                // Floor price disclaimer
                Text(
                    text = stringResource(
                        R.string.investor_premium_at_floor,
                        String.format(Locale.US, "%,.4f", floorPrice),
                    ),
                    style = PNRedesignTypography.hint,
                    color = colors.textMuted,
                )
            }

            // Remaining after purchase
            if (usdAmount > 0 && usdAmount <= maxPurchasable) {
                // The amount is at most maxPurchasable, which is at most remainingUsd, so this
                // value is never negative here. For example, 500 − 120 = 380.
                val remainingAfter = entitlement.remainingUsd - usdAmount
                Text(
                    text = stringResource(
                        R.string.investor_premium_remaining_after,
                        String.format(Locale.US, "%,.2f", remainingAfter),
                    ),
                    style = PNRedesignTypography.hint,
                    color = colors.textSecondary,
                )
            }

            // Error
            if (error != null) {
                // The purchase error string from state is shown as-is above the buy button.
                Text(
                    text = error,
                    style = PNRedesignTypography.hint,
                    color = colors.error,
                )
            }

            // Buy button
            PNRedesignButton(
                text = stringResource(R.string.investor_premium_confirm_buy),
                onClick = onBuyClick,
                enabled = canBuy,
                isLoading = isPurchasing,
                modifier = Modifier.fillMaxWidth(),
                size = PNRedesignButtonSize.Md,
            )
        }
    }
}

/**
 * Success view filled from the state's purchaseSuccess values. It shows the PNODE received with
 * two decimals, the USD spent with two decimals and the floor price with four, and its done button
 * calls onDismiss.
 */
@Composable
private fun PurchaseSuccessContent(
    pnodeAmount: Double,
    usdSpent: Double,
    floorPrice: Double,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = PNSemanticTheme.colors

    // The caller's modifier (full size plus scaffold padding) is applied first, and the extra
    // gapLarge padding is added inside it.
    Column(
        modifier = modifier
            .padding(PNRedesignSpacing.gapLarge),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            imageVector = Icons.Filled.CheckCircle,
            contentDescription = "Premium",
            modifier = Modifier.height(64.dp),
            tint = colors.success,
        )
        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapMedium))
        Text(
            text = stringResource(R.string.investor_premium_purchase_success),
            style = PNRedesignTypography.sectionTitle,
            fontWeight = FontWeight.Bold,
            color = colors.textPrimary,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
        Text(
            text = stringResource(
                R.string.investor_premium_success_amount,
                String.format(Locale.US, "%,.2f", pnodeAmount),
            ),
            style = PNRedesignTypography.number,
            fontWeight = FontWeight.Bold,
            color = colors.accent,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
        Text(
            text = stringResource(
                R.string.investor_premium_success_details,
                String.format(Locale.US, "%,.2f", usdSpent),
                String.format(Locale.US, "%,.4f", floorPrice),
            ),
            style = PNRedesignTypography.infoNote,
            color = colors.textSecondary,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapLarge))
        // The full-width done button is the only way out of this view. It calls onDismiss and
        // nothing else.
        PNRedesignButton(
            text = stringResource(R.string.investor_done),
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth(),
            size = PNRedesignButtonSize.Md,
        )
    }
}

/**
 * Returns a live countdown text for an expiry timestamp. A coroutine recomputes the remaining
 * milliseconds from the wall clock each second, and the text is rebuilt from that value as
 * hours/minutes/seconds or the expired label.
 */
@Composable
private fun rememberExpiryText(expiresAt: String): String {
    // Remaining time is held in Compose state so that each update from the coroutine recomposes
    // the caller's text.
    var remainingMs by remember { mutableLongStateOf(0L) }
    // The effect is keyed on expiresAt: a new timestamp cancels the old loop and starts a fresh
    // one, and leaving composition cancels it.
    LaunchedEffect(expiresAt) {
        while (true) {
            // Instant.parse expects ISO-8601 instant text. Anything it rejects becomes null and is
            // treated as already expired, which also ends the loop.
            val expiresInstant = try {
                Instant.parse(expiresAt)
            } catch (_: Exception) {
                null
            }
            remainingMs = if (expiresInstant != null) {
                // The remaining time comes from the wall clock on every tick rather than by
                // counting down, so a late tick does not make the timer drift.
                val diff = expiresInstant.toEpochMilli() - System.currentTimeMillis()
                // A past expiry gives a negative difference, which is clamped to 0 so the expired
                // branch is taken.
                if (diff > 0) diff else 0L
            } else {
                0L
            }
            // Once expired the loop exits and no more ticks are scheduled. The 0 value stays, so
            // the expired label remains.
            if (remainingMs <= 0) break
            delay(1_000)
        }
    }

    // Format remaining time as hours, minutes and seconds
    val totalSeconds = remainingMs / 1000
    // Example: 3,725,000 ms gives 3725 s, which splits into 1 hour, 2 minutes and 5 seconds.
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60

    // Expired wins first. With at least one hour left the hours form is used, and otherwise hours
    // are dropped. %02d pads minutes and seconds, so 125 s left shows 2 minutes and 05 seconds.
    return if (remainingMs <= 0) {
        stringResource(R.string.investor_status_expired)
    } else if (hours > 0) {
        String.format(Locale.US, "%dч %02dм %02dс", hours, minutes, seconds)
    } else {
        String.format(Locale.US, "%dм %02dс", minutes, seconds)
    }
}
