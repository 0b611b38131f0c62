/*
 * Renders a marketplace of hosting plans from a view model's state and sends every user action
 * back to it as an intent. Each recomposition reads one state snapshot, and that snapshot decides
 * whether a loader, an empty message or the plan list is shown. Once a plan is selected, a billing
 * selector and an order summary are added below the list. The summary's order button opens a
 * confirmation dialog, and confirming it sends ConfirmOrder. One-off effects from the view model,
 * such as a created order or a top-up request, are handed to navigation callbacks, while errors
 * come from state and show in a snackbar with a retry.
 */
package com.raldenor.feature.marketplace

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignCard
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignStatusPill
import com.raldenor.core.designsystem.component.redesign.PNRedesignStatusTone
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.rememberHapticFeedback
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.marketplace.model.BillingType
import com.raldenor.domain.marketplace.model.Plan
import java.math.BigDecimal
import java.util.Locale

// Turn a plan's RAM and storage figures into localized label text.

@Composable
private fun Plan.formatRamLocalized(): String {
    // The threshold of 1024 MB picks the unit: 1024 MB or more uses the GB string with ramGb cut
    // to an Int by toInt(), so any fraction is dropped (a ramGb of 1.5 would show as 1). Anything
    // below 1024 shows the raw megabyte count, for example 512.
    return if (ramMb >= 1024) {
        stringResource(R.string.marketplace_format_ram_gb, ramGb.toInt())
    } else {
        stringResource(R.string.marketplace_format_ram_mb, ramMb)
    }
}

/**
 * Passes storageGb to the format string as it is, with no unit switch or rounding, unlike the RAM
 * label.
 */
@Composable
private fun Plan.formatStorageLocalized(): String {
    return stringResource(R.string.marketplace_format_storage_gb, storageGb)
}

// Marketplace screen: top bar, loading, empty and plan-list states, order dialog and
// error snackbar, plus a helper that maps a billing type to its display label.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MarketplaceScreen(
    onNavigateBack: () -> Unit,
    onOrderCreated: (String) -> Unit,
    onNavigateToTopUp: () -> Unit,
    viewModel: MarketplaceViewModel = hiltViewModel()
) {
    // Collection runs only while the lifecycle is at least STARTED. Reading through the delegate
    // makes every new state recompose the screen, so all branches below see the same snapshot.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val colors = LocalPNRedesignColors.current
    // Only view is used in this function. It drives the key-press haptic on the dialog and
    // snackbar buttons.
    val (view, hapticFeedback) = rememberHapticFeedback()

    // System back goes to the same callback as the toolbar arrow, so back leaves the screen
    // instead of clearing a selection.
    BackHandler(onBack = onNavigateBack)

    // Keyed on Unit, so the effect collection starts once and is not restarted on recomposition.
    // OrderCreated hands its orderId to onOrderCreated. ShowError does
    // nothing here because errors reach the user through state.error and the snackbar below.
    LaunchedEffect(Unit) {
        // The collector lives as long as the composition. If this screen leaves composition, any
        // effect emitted after that is not handled here.
        viewModel.effects.collect { effect ->
            when (effect) {
                is MarketplaceEffect.OrderCreated -> {
                    onOrderCreated(effect.orderId)
                }
                is MarketplaceEffect.NavigateToTopUp -> {
                    onNavigateToTopUp()
                }
                is MarketplaceEffect.ShowError -> {
                }
            }
        }
    }

    PNRedesignScaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.marketplace_title)) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "Назад")
                    }
                },
                actions = {
                    if (state.plans.isEmpty() && !state.isLoading) {
                        // The refresh action appears only when loading has ended with no plans,
                        // which covers both the empty state and a failed load. It sends the same
                        // LoadPlans intent as the snackbar's retry.
                        IconButton(onClick = { viewModel.onIntent(MarketplaceIntent.LoadPlans) }) {
                            Icon(Icons.Default.Refresh, contentDescription = "Обновить")
                        }
                    }
                }
            )
        }
    ) { paddingValues ->
        if (state.isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues.sanitizedPaddingValues()),
                contentAlignment = Alignment.Center
            ) {
                PNRedesignLoadingIndicator()
            }
        } else if (state.plans.isEmpty() && state.error == null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues.sanitizedPaddingValues()),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(
                        imageVector = Icons.Default.ShoppingCart,
                        contentDescription = "Marketplace",
                        modifier = Modifier.size(64.dp),
                        tint = PNSemanticTheme.colors.textMuted
                    )
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                    Text(
                        text = stringResource(R.string.marketplace_no_plans),
                        color = PNSemanticTheme.colors.textSecondary,
                        style = PNRedesignTypography.infoNote
                    )
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues.sanitizedPaddingValues()),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(PNRedesignSpacing.gapSmall),
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall)
            ) {
                // Items are keyed by plan id, so cards keep their identity when the list is
                // reloaded or reordered. LazyColumn throws on duplicate keys, so plan ids must be
                // unique.
                items(
                    items = state.plans,
                    key = { it.id }
                ) { plan ->
                    PlanCard(
                        plan = plan,
                        isSelected = state.selectedPlan?.id == plan.id,
                        availableCount = state.availability.find { it.planId == plan.id }?.availableCount ?: 0,
                        onClick = { viewModel.onIntent(MarketplaceIntent.SelectPlan(plan)) },
                    )
                }

                // Billing choice and the order summary appear only after a plan has been selected,
                // below the full plan list.
                state.selectedPlan?.let { plan ->
                    item {
                        // The options read from the plan's own prices, while the chosen type comes
                        // from state. A tap only sends SelectBillingType, and the radio moves when
                        // the view model updates selectedBillingType.
                        BillingTypeSelector(
                            selectedType = state.selectedBillingType,
                            onTypeSelected = { viewModel.onIntent(MarketplaceIntent.SelectBillingType(it)) },
                            plan = plan,
                        )
                    }
                    item {
                        // Availability here comes from state.selectedPlanAvailability instead of
                        // the per-card lookup. The total and the balance flag are also taken from
                        // state as they are, not computed in this composable.
                        OrderSummary(
                            plan = plan,
                            billingType = state.selectedBillingType,
                            totalPrice = state.totalPrice,
                            hasInsufficientBalance = state.hasInsufficientBalance,
                            availableCount = state.selectedPlanAvailability,
                            onOrder = { viewModel.onIntent(MarketplaceIntent.ShowOrderDialog) },
                        )
                    }
                }
            }
        }

        // The dialog is shown while showOrderDialog is true. Both buttons and outside taps only
        // send intents, so it closes only when the view model clears the flag.
        if (state.showOrderDialog) {
            AlertDialog(
                onDismissRequest = { viewModel.onIntent(MarketplaceIntent.DismissOrderDialog) },
                confirmButton = {
                    TextButton(onClick = {
                        view.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
                        viewModel.onIntent(MarketplaceIntent.ConfirmOrder)
                    }) {
                        Text("Подтвердить")
                    }
                },
                dismissButton = {
                    TextButton(onClick = {
                        view.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
                        viewModel.onIntent(MarketplaceIntent.DismissOrderDialog)
                    }) {
                        Text("Отмена")
                    }
                },
                title = { Text("Подтвердите покупку") },
                text = {
                    val selectedPlan = state.selectedPlan
                    val planName = selectedPlan?.name ?: "тарифа"
                    Column {
                        // The price is totalPrice's plain BigDecimal text and is not rounded. A
                        // total of 4.5 reads "4.5" here, while OrderSummary shows "$4.50". The
                        // same totalPrice is used for every billing type, including pay-as-you-go.
                        Text(
                            text = "Вы собираетесь купить тариф \"$planName\"\nЦена: ${state.totalPrice}/${getBillingTypeDisplayName(state.selectedBillingType)} USDT"
                        )
                    }
                }
            )
        }

        // This is a bare Snackbar, not one in a SnackbarHost, so it never times out. It stays
        // drawn over whichever branch is active until the view model clears state.error.
        state.error?.let { error ->
            Snackbar(
                modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                action = {
                    TextButton(onClick = {
                        view.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
                        viewModel.onIntent(MarketplaceIntent.LoadPlans)
                    }) {
                        Text("Повторить")
                    }
                }
            ) {
                Text(error)
            }
        }
    }
}

/**
 * It is composable only because stringResource needs a composition. The when has no else branch,
 * so it must cover every BillingType, and a new type will not compile until it gets a label here.
 */
@Composable
private fun getBillingTypeDisplayName(billingType: BillingType): String {
    return when (billingType) {
        BillingType.SUBSCRIPTION_WEEK -> stringResource(R.string.marketplace_billing_weekly)
        BillingType.SUBSCRIPTION_MONTH -> stringResource(R.string.marketplace_billing_monthly)
        BillingType.PAY_AS_YOU_GO -> stringResource(R.string.marketplace_billing_payg)
    }
}

/**
 * A plan tile with its name, three specs, weekly and monthly prices and a stock chip. The status
 * chip is disabled and has a no-op click, so its colors are given as its disabled colors:
 * translucent success with a count above 0, translucent error otherwise.
 */
@Composable
internal fun PlanCard(
    plan: Plan,
    isSelected: Boolean,
    availableCount: Int,
    onClick: () -> Unit,
) {
    val (view, hapticFeedback) = rememberHapticFeedback()

    // Only a count of exactly 0 makes a card out of stock. This turns off selection, dims the
    // content and hides the selected styling even if state still points at this plan. For example,
    // a plan with no availability entry gets 0 from the caller and renders dimmed and inert.
    val isOutOfStock = availableCount == 0
    val contentAlpha = if (isOutOfStock) 0.5f else 1f

    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current

    // An out-of-stock card gets a plain Modifier instead of selectable, so it has no click, ripple
    // or radio-button semantics at all.
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (!isOutOfStock)
                    Modifier.selectable(
                        selected = isSelected,
                        role = Role.RadioButton,
                        onClick = remember(view, hapticFeedback, onClick) {
                            {
                                // The haptic fires before the callback, so feedback comes even if
                                // the callback triggers a heavy recomposition.
                                HapticUtils.performClick(view, hapticFeedback)
                                onClick()
                            }
                        },
                    )
                else Modifier
            ),
        strokeBrush = if (isSelected && !isOutOfStock) strokes.accent else strokes.basic,
    ) {
        // Верх: название + галочка
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the name all the width the check icon does not need, so a long name
            // wraps to two lines and then ends in an ellipsis instead of pushing the icon off the
            // card.
            Text(
                text = plan.displayName,
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.Bold,
                color = colors.textPrimary.copy(alpha = contentAlpha),
                modifier = Modifier.weight(1f),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // This uses the same condition as the accent stroke, so the check mark and the
            // highlighted border always appear together.
            if (isSelected && !isOutOfStock) {
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = "Marketplace",
                    tint = colors.primaryCyan,
                )
            }
        }

        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))

        // Средний блок: Характеристики
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each of the three specs has weight 1f, so each gets a third of the row whatever its
            // text length. Long values are cut by SpecItem's single-line ellipsis.
            SpecItem(
                icon = Icons.Default.Memory,
                label = stringResource(R.string.marketplace_spec_ram),
                text = plan.formatRamLocalized(),
                alpha = contentAlpha,
                modifier = Modifier.weight(1f)
            )
            SpecItem(
                icon = Icons.Default.Storage,
                label = stringResource(R.string.marketplace_spec_storage),
                text = plan.formatStorageLocalized(),
                alpha = contentAlpha,
                modifier = Modifier.weight(1f)
            )
            // The CPU spec has no localized helper. cpuPercent goes straight into its format
            // string.
            SpecItem(
                icon = Icons.Default.Speed,
                label = stringResource(R.string.marketplace_spec_cpu),
                text = stringResource(R.string.marketplace_cpu_format, plan.cpuPercent),
                alpha = contentAlpha,
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))

        // Нижний блок: Цена и статус
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both prices have soft wrap turned off and a one-line limit, so a long price stays on
            // one line instead of breaking. The monthly line is smaller and muted next to the
            // weekly price.
            Column {
                Text(
                    text = stringResource(R.string.marketplace_price_week, plan.formatPriceWeek()),
                    style = PNRedesignTypography.blockName,
                    color = colors.primaryCyan.copy(alpha = contentAlpha),
                    softWrap = false,
                    maxLines = 1,
                )
                Text(
                    text = stringResource(R.string.marketplace_price_month, plan.formatPriceMonth()),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary.copy(alpha = contentAlpha),
                    softWrap = false,
                    maxLines = 1,
                )
            }

            // Статус
            AssistChip(
                onClick = remember { {} },
                label = {
                    Text(
                        if (isOutOfStock) stringResource(R.string.marketplace_status_out)
                        else stringResource(R.string.marketplace_status_available, availableCount),
                        style = PNRedesignTypography.hint,
                    )
                },
                enabled = false,
                colors = AssistChipDefaults.assistChipColors(
                    disabledContainerColor = if (availableCount > 0)
                        colors.success.copy(alpha = 0.3f)
                    else
                        colors.error.copy(alpha = 0.3f),
                    disabledLabelColor = if (availableCount > 0) colors.success
                    else colors.error,
                ),
            )
        }
    }
}

// Small centered column: an icon with an optional "label:" line, and the value text below it.
@Composable
private fun SpecItem(
    icon: ImageVector,
    text: String,
    label: String? = null,
    alpha: Float = 1f,
    modifier: Modifier = Modifier,
) {
    // Items are centered so the three specs in a PlanCard line up under one another.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The label doubles as the icon's accessibility description. Without a label, the icon
            // has a null description and only the value text below it is visible.
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(16.dp),
                tint = PNSemanticTheme.colors.textSecondary.copy(alpha = alpha),
            )
            // The colon is added here, so callers pass the bare label text.
            if (label != null) {
                Text(
                    text = "$label:",
                    color = PNSemanticTheme.colors.textMuted.copy(alpha = alpha),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = PNRedesignTypography.hint,
                )
            }
        }
        Text(
            text = text,
            color = PNSemanticTheme.colors.textSecondary.copy(alpha = alpha),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = PNRedesignTypography.infoNote,
        )
    }
}

// Lays out the weekly, monthly and pay-as-you-go billing options in a column.
@Composable
private fun BillingTypeSelector(
    selectedType: BillingType,
    onTypeSelected: (BillingType) -> Unit,
    plan: Plan,
) {
    // Each option reports a fixed BillingType and is selected by equality with selectedType, so at
    // most one radio is on. If selectedType matches none of the three, none is on.
    Column(
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        horizontalAlignment = Alignment.Start,
    ) {
        BillingOption(
            title = stringResource(R.string.marketplace_billing_weekly),
            description = stringResource(R.string.marketplace_billing_weekly_desc),
            price = plan.formatPriceWeek(),
            isSelected = selectedType == BillingType.SUBSCRIPTION_WEEK,
            onClick = { onTypeSelected(BillingType.SUBSCRIPTION_WEEK) },
        )
        BillingOption(
            title = stringResource(R.string.marketplace_billing_monthly),
            description = stringResource(R.string.marketplace_billing_monthly_desc),
            price = plan.formatPriceMonth(),
            isSelected = selectedType == BillingType.SUBSCRIPTION_MONTH,
            onClick = { onTypeSelected(BillingType.SUBSCRIPTION_MONTH) },
        )
        // Pay-as-you-go wraps the hourly price in the per-hour string. The weekly and monthly
        // options show their formatted price bare.
        BillingOption(
            title = stringResource(R.string.marketplace_billing_payg),
            description = stringResource(R.string.marketplace_billing_payg_desc),
            price = stringResource(R.string.marketplace_price_hour, plan.formatPriceHour()),
            isSelected = selectedType == BillingType.PAY_AS_YOU_GO,
            onClick = { onTypeSelected(BillingType.PAY_AS_YOU_GO) },
        )
    }
}

// A selectable billing choice with its title, description and price.
@Composable
private fun BillingOption(
    title: String,
    description: String,
    price: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // Like PlanCard, the click lambda is remembered against the view, the haptic handle and
    // onClick, and it plays the haptic before handing control to the selector.
    val (view, haptic) = rememberHapticFeedback()
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    PNRedesignBlock(
        strokeBrush = if (isSelected) strokes.accent else strokes.basic,
        modifier = Modifier
            .fillMaxWidth()
            .selectable(
                selected = isSelected,
                onClick = remember(view, haptic, onClick) {
                    {
                        HapticUtils.performClick(view, haptic)
                        onClick()
                    }
                },
                role = Role.RadioButton,
            ),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            ) {
                // The radio gets a null onClick, so it is only a visual. The whole block's
                // selectable modifier takes the tap and gives the radio-button role, so there is
                // one touch target, not two.
                RadioButton(selected = isSelected, onClick = null)
                Column {
                    Text(
                        text = title,
                        style = PNRedesignTypography.infoNote,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        text = description,
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.textSecondary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The price stays on one line at its full width. The left side with weight(1f) shrinks
            // and ellipsizes first.
            Text(
                text = price,
                style = PNRedesignTypography.blockName,
                color = PNSemanticTheme.colors.textPrimary,
                maxLines = 1,
                softWrap = false,
            )
        }
    }
}

/**
 * Summarizes the selected plan and billing type, shows the total and gates the order button. The
 * button only calls onOrder, which the screen turns into a ShowOrderDialog intent, so the purchase
 * itself happens after the dialog is confirmed.
 */
@Composable
private fun OrderSummary(
    plan: Plan,
    billingType: BillingType,
    totalPrice: BigDecimal,
    hasInsufficientBalance: Boolean,
    availableCount: Int,
    onOrder: () -> Unit,
) {
    val (view, haptic) = rememberHapticFeedback()
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current

    // The arguments are passed by position: the full-width modifier and the basic stroke, so the
    // summary never takes the accent border.
    PNRedesignBlock(Modifier.fillMaxWidth(), strokes.basic) {
        Text(
            text = stringResource(R.string.marketplace_order_summary),
            style = PNRedesignTypography.blockName,
            fontWeight = FontWeight.Bold,
        )

        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(text = stringResource(R.string.marketplace_plan_label))
            Text(
                text = plan.displayName,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(text = stringResource(R.string.marketplace_billing_label))
            Text(
                text = getBillingTypeDisplayName(billingType),
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        HorizontalDivider(modifier = Modifier.padding(vertical = PNRedesignSpacing.gapSmall))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = stringResource(R.string.marketplace_total_label),
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.Bold,
            )
            // Pay-as-you-go has no fixed total, so it shows the hourly rate instead of totalPrice.
            Text(
                text = if (billingType == BillingType.PAY_AS_YOU_GO) {
                    stringResource(R.string.marketplace_price_hour, plan.formatPriceHour())
                } else {
                    "$${String.format(Locale.US, "%.2f", totalPrice.toDouble())}"
                },
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.Bold,
                color = colors.textPrimary,
            )
        }

        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

        // The button is enabled only if the plan has stock and the balance is enough. Either one
        // failing disables it, so a zero count with enough balance is still blocked.
        val isOrderEnabled = availableCount > 0 && !hasInsufficientBalance
        PNRedesignButton(
            text = stringResource(R.string.marketplace_place_order),
            onClick = {
                HapticUtils.performClick(view, haptic)
                onOrder()
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = isOrderEnabled,
        )

        // Only show one warning at a time
        when {
            // The balance warning needs stock, so a plan that is both out of stock and
            // unaffordable shows only the unavailable note. For example, a count of 0 with an
            // insufficient balance gives the muted unavailable text and no warning.
            hasInsufficientBalance && availableCount > 0 -> {
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                Text(
                    text = stringResource(R.string.marketplace_insufficient_balance),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.warning,
                )
            }
            // This is reached when the count is 0, whatever the balance, and it explains why the
            // button is disabled.
            availableCount == 0 -> {
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                Text(
                    text = stringResource(R.string.marketplace_plan_unavailable),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textMuted,
                )
            }
        }
    }
}
