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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignCard
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignStatusPill
import com.raldenor.core.designsystem.component.redesign.PNRedesignStatusTone
import com.raldenor.core.designsystem.haptic.rememberHapticFeedback
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.marketplace.model.BillingType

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
    val state by viewModel.state.collectAsStateWithLifecycle()
    val colors = LocalPNRedesignColors.current
    val (view, hapticFeedback) = rememberHapticFeedback()

    // The system back gesture and the top-bar arrow share one handler, so both leave the screen
    // the same way.
    val handleBack = onNavigateBack

    BackHandler(onBack = handleBack)

    // Keyed on Unit, so the effect collection starts once and is not restarted on recomposition.
    // OrderCreated and PaymentInitiated both hand their orderId to onOrderCreated. ShowError does
    // nothing here because errors reach the user through state.error and the snackbar below.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is MarketplaceEffect.OrderCreated -> {
                    onOrderCreated(effect.orderId)
                }
                is MarketplaceEffect.PaymentInitiated -> {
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
                    IconButton(onClick = handleBack) {
                        Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "Назад")
                    }
                },
                actions = {
                    if (state.plans.isEmpty() && !state.isLoading) {
                        Icon(Icons.Default.Refresh, contentDescription = "Обновить")
                    }
                }
            )
        }
    ) { paddingValues ->
        if (state.isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(sanitizedPaddingValues(paddingValues)),
                contentAlignment = Alignment.Center
            ) {
                PNRedesignLoadingIndicator()
            }
        } else if (state.plans.isEmpty() && state.error == null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(sanitizedPaddingValues(paddingValues)),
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
                    .padding(sanitizedPaddingValues(paddingValues)),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(PNRedesignSpacing.gapSmall),
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall)
            ) {
                item {
                    Text(
                        text = "Каталог тарифов",
                        style = PNRedesignTypography.screenHeading,
                        color = PNSemanticTheme.colors.textPrimary
                    )
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapMicro))
                    Text(
                        text = "Выберите подходящий тариф",
                        color = PNSemanticTheme.colors.textSecondary,
                        style = PNRedesignTypography.bodySmall
                    )
                }
                // Keys are plan ids, so ids must be unique within state.plans. LazyColumn throws
                // when two items share a key.
                items(
                    items = state.plans,
                    key = { it.id }
                ) { plan ->
                    PNRedesignCard(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            viewModel.onIntent(MarketplaceIntent.SelectPlan(plan))
                        }
                    ) {
                        Column(modifier = Modifier.padding(PNRedesignSpacing.gapSmall)) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                        text = plan.name,
                                        color = PNSemanticTheme.colors.textPrimary,
                                        style = PNRedesignTypography.cardTitle
                                    )
                                    Text(
                                        text = plan.description,
                                        color = PNSemanticTheme.colors.textSecondary,
                                        style = PNRedesignTypography.infoNote,
                                        maxLines = 2
                                    )
                                }
                                PNRedesignStatusPill(
                                    text = if (plan.isActive) "Активен" else "Неактивен",
                                    semanticColor = if (plan.isActive) PNRedesignStatusTone.Active else PNRedesignStatusTone.Neutral
                                )
                            }

                            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "${plan.memoryGb} GB RAM",
                                    color = PNSemanticTheme.colors.textSecondary,
                                    style = PNRedesignTypography.bodySmall
                                )
                                // toInt() drops any fraction, so 1.5 shows as "1 CPU" here. The
                                // details card below shows the raw value, "1.5 CPU".
                                Text(
                                    text = "${plan.cpu.toInt()} CPU",
                                    color = PNSemanticTheme.colors.textSecondary,
                                    style = PNRedesignTypography.bodySmall
                                )
                                Text(
                                    text = "${plan.storageGb} GB диск",
                                    color = PNSemanticTheme.colors.textSecondary,
                                    style = PNRedesignTypography.bodySmall
                                )
                            }

                            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column {
                                    // The first $ is a literal dollar sign. A price of 10 on a
                                    // monthly plan reads "$10/" followed by the monthly label. The
                                    // Buy button and the dialog put "USDT" after the price
                                    // instead.
                                    Text(
                                        text = "$${plan.price}/${getBillingTypeDisplayName(plan.billingType)}",
                                        color = PNSemanticTheme.colors.textPrimary,
                                        style = PNRedesignTypography.sectionHeading
                                    )
                                }

                                // Buying is gated on isSubscriptionEnabled. Tapping the card
                                // itself still selects the plan either way.
                                PNRedesignButton(
                                    text = "Купить",
                                    onClick = {
                                        viewModel.onIntent(MarketplaceIntent.SelectPlan(plan))
                                        viewModel.onIntent(MarketplaceIntent.ShowOrderDialog(plan))
                                    },
                                    enabled = state.isSubscriptionEnabled
                                )
                            }
                        }
                    }
                }

                // The details heading and card appear only after a plan has been selected, below
                // the full plan list.
                if (state.selectedPlan != null) {
                    item {
                        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                        Text(
                            text = "Детали выбранного тарифа",
                            style = PNRedesignTypography.screenHeading,
                            color = PNSemanticTheme.colors.textPrimary
                        )
                    }
                    // let captures selectedPlan once as a non-null value. Kotlin cannot smart-cast
                    // state.selectedPlan because state is read through a delegate.
                    state.selectedPlan?.let { plan ->
                        item {
                            PNRedesignCard(
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                Column(modifier = Modifier.padding(PNRedesignSpacing.gapSmall)) {
                                    Text(
                                        text = plan.name,
                                        color = PNSemanticTheme.colors.textPrimary,
                                        style = PNRedesignTypography.cardTitle
                                    )
                                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapMicro))
                                    Text(
                                        text = plan.description,
                                        color = PNSemanticTheme.colors.textSecondary,
                                        style = PNRedesignTypography.bodySmall
                                    )
                                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapMicro))
                                    Text(
                                        text = "${plan.memoryGb} GB RAM, ${plan.cpu} CPU, ${plan.storageGb} GB",
                                        color = PNSemanticTheme.colors.textSecondary,
                                        style = PNRedesignTypography.bodySmall
                                    )
                                }
                            }
                        }
                        item {
                            // This button opens the dialog for the plan that is already selected,
                            // so it sends no SelectPlan.
                            Button(
                                onClick = {
                                    viewModel.onIntent(MarketplaceIntent.ShowOrderDialog(plan))
                                },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = state.isSubscriptionEnabled
                            ) {
                                val price = plan.price
                                val billingPeriod = getBillingTypeDisplayName(plan.billingType)
                                Text("Купить за ${price}/$billingPeriod USDT")
                            }
                        }
                    }
                }
            }
        }

        // The dialog sits outside the loading, empty and list branches, so it can appear over any
        // of them.
        if (state.showOrderDialog) {
            AlertDialog(
                onDismissRequest = { viewModel.onIntent(MarketplaceIntent.DismissOrderDialog) },
                confirmButton = {
                    TextButton(onClick = {
                        view.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
                        viewModel.onIntent(MarketplaceIntent.CreateOrder(state.selectedPlan!!))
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
                        // With no selected plan, this text falls back to a price of 0 and the
                        // pay-as-you-go label.
                        Text(
                            text = "Вы собираетесь купить тариф \"$planName\"\nЦена: ${selectedPlan?.price ?: 0}/${getBillingTypeDisplayName(selectedPlan?.billingType ?: BillingType.PAY_AS_YOU_GO)} USDT"
                        )
                    }
                }
            )
        }

        // The snackbar shows whenever state.error is non-null. Retry sends RefreshPlans.
        state.error?.let { error ->
            Snackbar(
                modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                action = {
                    TextButton(onClick = {
                        view.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
                        viewModel.onIntent(MarketplaceIntent.RefreshPlans)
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
 * This is composable because stringResource needs a composition, so it can only be called from
 * composable code. The when is an exhaustive expression over BillingType, so a new billing type
 * will not compile until it has a label here.
 */
@Composable
private fun getBillingTypeDisplayName(billingType: BillingType): String {
    return when (billingType) {
        BillingType.SUBSCRIPTION_WEEK -> stringResource(R.string.marketplace_billing_weekly)
        BillingType.SUBSCRIPTION_MONTH -> stringResource(R.string.marketplace_billing_monthly)
        BillingType.PAY_AS_YOU_GO -> stringResource(R.string.marketplace_billing_payg)
    }
}
