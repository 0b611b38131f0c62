package com.raldenor.feature.marketplace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.domain.marketplace.model.BillingType
import com.raldenor.domain.marketplace.model.Plan

// Lays out the weekly, monthly and pay-as-you-go billing options in a column.
@Composable
private fun BillingTypeSelector(
    selectedType: BillingType,
    onTypeSelected: (BillingType) -> Unit,
    plan: Plan,
) {
    // Selection is controlled by the caller. A click only reports the chosen type, so the
    // highlight moves only once the caller passes back a new selectedType. A type other than these
    // three leaves no option highlighted.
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
        // Pay-as-you-go passes its hourly price through a resource format string, while the weekly
        // and monthly prices are shown exactly as the plan formats them.
        BillingOption(
            title = stringResource(R.string.marketplace_billing_payg),
            description = stringResource(R.string.marketplace_billing_payg_desc),
            price = stringResource(R.string.marketplace_price_hour, plan.formatPriceHour()),
            isSelected = selectedType == BillingType.PAY_AS_YOU_GO,
            onClick = { onTypeSelected(BillingType.PAY_AS_YOU_GO) },
        )
    }
}
