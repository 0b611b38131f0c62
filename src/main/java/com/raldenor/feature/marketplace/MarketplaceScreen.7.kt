package com.raldenor.feature.marketplace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.rememberHapticFeedback
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.marketplace.model.BillingType
import com.raldenor.domain.marketplace.model.Plan
import java.math.BigDecimal
import java.util.Locale

/**
 * Order summary card showing plan, billing type and total, with the order button. Only one hint
 * appears under the button: either insufficient balance or unavailable.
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
    // The view and haptic pair are kept for the order button's click feedback.
    val (view, haptic) = rememberHapticFeedback()
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current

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
            // Long plan names are cut to one line with an ellipsis, so the row keeps its height.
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
            // Pay-as-you-go shows the plan's hourly rate and ignores totalPrice. Other billing
            // types show totalPrice with two decimals in Locale.US, so the separator is always a
            // dot whatever the device locale. For example, 12.5 is shown as "$12.50".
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

        // Ordering needs at least one available unit and enough balance. Either condition alone
        // disables the button.
        val isOrderEnabled = availableCount > 0 && !hasInsufficientBalance
        // The haptic click fires before onOrder, so the feedback is given even if onOrder changes
        // the screen.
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
            // When nothing is available, the unavailable note takes precedence over the balance
            // warning. A negative availableCount disables the button but matches neither branch,
            // so no hint is shown.
            hasInsufficientBalance && availableCount > 0 -> {
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                Text(
                    text = stringResource(R.string.marketplace_insufficient_balance),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.warning,
                )
            }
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
