package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.feature.advertisercabinet.R

// Summary of the campaign being created, shown before it is submitted.
@Composable
internal fun ColumnScope.CreateCampaignColumnContent(
    palette: AdvertiserPalette,
    create: CreateCampaignState,
) {
    Column(
        Modifier.padding(PNRedesignSpacing.chipPaddingHorizontal),
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.chipPaddingVertical),
    ) {
        val s = create
        DetailRow(palette, stringResource(R.string.adv_name), s.name)
        // A null format shows a dash, as does a blank creative name.
        DetailRow(palette, stringResource(R.string.adv_step_format), s.format?.let { f ->
            formatLabelComposable(f)
        } ?: "-")
        DetailRow(
            palette, stringResource(R.string.adv_step_creative),
            s.creativeName.ifBlank { "-" },
        )
        // The input text is shown as typed, unparsed; a blank field reads as $0.
        DetailRow(palette, stringResource(R.string.adv_budget),
            "\$" + s.budgetUsdInput.ifBlank { "0" }
        )
        // Unlike the total budget, a blank daily limit hides the row instead of showing $0.
        if (s.dailyBudgetUsdInput.isNotBlank()) {
            DetailRow(palette, stringResource(R.string.adv_daily_limit),
                "\$" + s.dailyBudgetUsdInput)
        }
        DetailRow(palette, stringResource(R.string.adv_geo),
            if (s.geo.isEmpty()) stringResource(R.string.adv_all) else s.geo.joinToString())
        // An empty device list reads as not selected, while an empty geo list reads as all.
        DetailRow(palette, stringResource(R.string.adv_devices_label),
            if (s.devices.isEmpty()) stringResource(R.string.adv_not_selected) else s.devices.joinToString())
        // Known hours keys map to localized labels; any other value is shown as stored. As the
        // last row, it draws no divider.
        DetailRow(palette, stringResource(R.string.adv_hours),
            when (s.hours) {
                "evening" -> stringResource(R.string.adv_hours_evening)
                "morning" -> stringResource(R.string.adv_hours_morning)
                "day"     -> stringResource(R.string.adv_hours_day)
                "peak"    -> stringResource(R.string.adv_hours_peak)
                "all"     -> stringResource(R.string.adv_hours_all)
                else      -> s.hours
            },
            showDivider = false,
        )
    }
}
