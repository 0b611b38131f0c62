/*
 * Renders the campaign-creation wizard through two overloads of CreateCampaignColumnContent. The
 * longer overload draws a header with a close button, a six-step indicator, the inputs for the
 * current CreateCampaignStep, any error message, and the Back and Next or Launch buttons. It holds
 * no state of its own: it reads CreateCampaignState and turns every user action into an
 * AdvertiserCabinetIntent passed to onIntent, so each change shows up only once a new state is
 * recomposed in. The shorter overload lays out read-only rows that summarize the campaign's
 * fields.
 */
package com.raldenor.feature.advertisercabinet

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignStrokeScheme
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.advertisercabinet.R
import java.math.BigDecimal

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
        // s is only a short alias for create; every row below reads from it.
        val s = create
        DetailRow(palette, stringResource(R.string.adv_name), s.name)
        // A null format shows "-". Otherwise the stored key is turned into its display label by
        // formatLabelComposable.
        DetailRow(palette, stringResource(R.string.adv_step_format), s.format?.let { f ->
            formatLabelComposable(f)
        } ?: "-")
        // A blank creative name falls back to "-", so the row is never empty.
        DetailRow(
            palette, stringResource(R.string.adv_step_creative),
            s.creativeName.ifBlank { "-" },
        )
        // The budget is shown as typed, with no parsing, so "1000.00" appears as "$1000.00". Only
        // a blank input falls back to "$0".
        DetailRow(palette, stringResource(R.string.adv_budget),
            "\$" + s.budgetUsdInput.ifBlank { "0" }
        )
        // Unlike the budget, the daily limit row is left out entirely when the input is blank,
        // rather than showing a zero.
        if (s.dailyBudgetUsdInput.isNotBlank()) {
            DetailRow(palette, stringResource(R.string.adv_daily_limit),
                "\$" + s.dailyBudgetUsdInput)
        }
        // An empty geo list reads as the "all" label. Otherwise the entries are joined with
        // joinToString's default ", " separator, for example "US, DE".
        DetailRow(palette, stringResource(R.string.adv_geo),
            if (s.geo.isEmpty()) stringResource(R.string.adv_all) else s.geo.joinToString())
        // An empty device list reads as "not selected", not "all", so the two empty lists mean
        // different things in this summary.
        DetailRow(palette, stringResource(R.string.adv_devices_label),
            if (s.devices.isEmpty()) stringResource(R.string.adv_not_selected) else s.devices.joinToString())
        // Known hour keys map to localized labels, and an unknown key is shown raw rather than
        // dropped. showDivider is false because this is the last row.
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

/**
 * Wizard body. formats lists the cards offered on the FORMAT step. formatInfo is only forwarded to
 * the uploaded-creative view. budget is a value computed by the caller and is used only to decide
 * whether the budget warning appears. creativePickerLauncher opens a document picker for an array
 * of MIME types, and its Uri result is handled wherever the launcher was registered.
 */
@Composable
internal fun ColumnScope.CreateCampaignColumnContent(
    palette: AdvertiserPalette,
    strokes: PNRedesignStrokeScheme,
    state: CreateCampaignState,
    formats: List<AdFormatInfo>,
    formatInfo: AdFormatInfo?,
    budget: BigDecimal,
    creativePickerLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    onIntent: (AdvertiserCabinetIntent) -> Unit,
) {
    Column(
        modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.adv_new_campaign), style = PNRedesignTypography.blockName, color = palette.text, fontWeight = FontWeight.Bold)
            // Closing only emits CloseCreateCampaign. Whether the draft is kept or discarded is
            // decided by the intent handler.
            IconButton(onClick = { onIntent(AdvertiserCabinetIntent.CloseCreateCampaign) }) {
                CloseCreateCampaignIcon(palette = palette)
            }
        }

        // Step indicator
        val stepLabels = listOf(
            stringResource(R.string.adv_step_basic),
            stringResource(R.string.adv_step_format),
            stringResource(R.string.adv_step_creative),
            stringResource(R.string.adv_step_target),
            stringResource(R.string.adv_budget),
            stringResource(R.string.adv_step_launch),
        )
        // The index must follow the order of stepLabels, so LAUNCH maps to 5, which is
        // "adv_step_launch". Because the when is exhaustive, a new enum value will not compile
        // until it is mapped here. It must also be added to stepLabels and to the when blocks
        // below.
        val stepIndex = when (state.step) {
            CreateCampaignStep.BASIC -> 0
            CreateCampaignStep.FORMAT -> 1
            CreateCampaignStep.CREATIVE -> 2
            CreateCampaignStep.TARGETING -> 3
            CreateCampaignStep.BUDGET -> 4
            CreateCampaignStep.LAUNCH -> 5
        }
        StepIndicator(palette, stepLabels, stepIndex)

        // Only the current step's inputs are composed. Fields from other steps leave the tree, but
        // their values survive in state.
        when (state.step) {
            CreateCampaignStep.BASIC -> {
                // Each keystroke sends UpdateCampaignName, and the field shows state.name. Text
                // the handler does not store therefore never appears in the field.
                OutlinedTextField(
                    value = state.name,
                    onValueChange = { onIntent(AdvertiserCabinetIntent.UpdateCampaignName(it)) },
                    label = { Text(stringResource(R.string.adv_campaign_name)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Both dates are free text. The "YYYY-MM-DD" placeholder is only a hint,
                    // nothing here parses or checks the dates, and neither date affects
                    // canProceed.
                    OutlinedTextField(
                        value = state.startDate,
                        onValueChange = {
                            onIntent(AdvertiserCabinetIntent.UpdateCampaignStartDate(it))
                        },
                        label = { Text(stringResource(R.string.adv_start_date)) },
                        placeholder = { Text("YYYY-MM-DD") },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                    OutlinedTextField(
                        value = state.endDate,
                        onValueChange = {
                            onIntent(AdvertiserCabinetIntent.UpdateCampaignEndDate(it))
                        },
                        label = { Text(stringResource(R.string.adv_end_date)) },
                        placeholder = { Text("YYYY-MM-DD") },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            CreateCampaignStep.FORMAT -> {
                // A card counts as selected when state.format equals its key, and only that card
                // gets the accent stroke. Clicking any card sends SelectCampaignFormat with that
                // key.
                formats.forEach { f ->
                    val isSelected = state.format == f.key
                    // The label, description and size label are resolved from the key for each
                    // card before the block is drawn, then handed to FormatCardContent.
                    val label = formatLabelComposable(f.key)
                    val desc = formatDescriptionComposable(f.key)
                    val sizeLabel = formatSizeLabelComposable(f.key)
                    PNRedesignBlock(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onIntent(AdvertiserCabinetIntent.SelectCampaignFormat(f.key)) },
                        strokeBrush = if (isSelected) strokes.accent else strokes.basic,
                    ) {
                        FormatCardContent(
                            palette = palette,
                            format = f,
                            label = label,
                            desc = desc,
                            sizeLabel = sizeLabel,
                        )
                    }
                }
            }
            CreateCampaignStep.CREATIVE -> {
                // The hint names the chosen format's label, or "-" when no format is set yet.
                Text(
                    stringResource(R.string.adv_upload_creative_for, state.format?.let { formatLabelComposable(it) } ?: "-"),
                    style = PNRedesignTypography.hint,
                    color = palette.textSecondary,
                )
                // Before an upload, the block acts as the picker trigger. After creativeUploaded
                // turns true, it switches to the uploaded view and is no longer clickable.
                if (!state.creativeUploaded) {
                    PNRedesignBlock(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The format is read when the click happens. Without one,
                                // allowedCreativeMimeTypes has nothing to work from, so
                                // RequireCreativeFormatSelection is sent instead of opening the
                                // picker.
                                val f = state.format
                                if (f == null) {
                                    onIntent(AdvertiserCabinetIntent.RequireCreativeFormatSelection)
                                } else {
                                    // The picker is restricted to the MIME types allowed for
                                    // format f. The chosen Uri returns through the launcher's
                                    // callback, not through this lambda.
                                    creativePickerLauncher.launch(allowedCreativeMimeTypes(f))
                                }
                            },
                        strokeBrush = strokes.basic,
                    ) {
                        CreativeUploadPromptContent(palette = palette, state = state)
                    }
                } else {
                    PNRedesignBlock(
                        strokeBrush = strokes.accent,
                    ) {
                        CreativeUploadedContent(
                            palette = palette,
                            strokes = strokes,
                            state = state,
                            formatInfo = formatInfo,
                            onIntent = onIntent,
                        )
                    }
                }
            }
            CreateCampaignStep.TARGETING -> {
                // The palette is passed under TargetingSection's parameter name t. Each toggle or
                // hours choice becomes its own intent.
                TargetingSection(
                    t = palette,
                    create = state,
                    onToggleGeo = { onIntent(AdvertiserCabinetIntent.ToggleCampaignGeo(it)) },
                    onToggleDevice = { onIntent(AdvertiserCabinetIntent.ToggleCampaignDevice(it)) },
                    onSelectHours = { onIntent(AdvertiserCabinetIntent.SelectCampaignHours(it)) },
                )
            }
            CreateCampaignStep.BUDGET -> {
                // KeyboardType.Number only picks the on-screen keyboard, so any text still reaches
                // UpdateCampaignBudget. The value is parsed later, in canProceed.
                OutlinedTextField(
                    value = state.budgetUsdInput,
                    onValueChange = { onIntent(AdvertiserCabinetIntent.UpdateCampaignBudget(it)) },
                    label = { Text(stringResource(R.string.adv_budget)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = state.dailyBudgetUsdInput,
                    onValueChange = { onIntent(AdvertiserCabinetIntent.UpdateCampaignDailyBudget(it)) },
                    label = { Text(stringResource(R.string.adv_daily_budget)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The presets are strings, and a chip is highlighted only when budgetUsdInput
                    // matches one exactly. Input of "1000.00" does not select the 1000 chip.
                    // Values of 1000 and above show in thousands, so 5000 shows as "$5k", 2500
                    // shows as "$2.5k" and 500 shows as "$500".
                    listOf("500", "1000", "2500", "5000").forEach { preset ->
                        val isSelected = state.budgetUsdInput == preset
                        // For 1000, movePointLeft(3) gives 1.000 and stripTrailingZeros gives 1,
                        // so the chip reads "$1k". toInt works here because every preset is a
                        // fixed digit string.
                        Text(
                            text = if (preset.toInt() >= 1000) {
                                "$${BigDecimal(preset).movePointLeft(3).stripTrailingZeros().toPlainString()}k"
                            } else {
                                "$$preset"
                            },
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(PNRedesignRadius.small))
                                .background(if (isSelected) palette.accentBg else palette.bgAccent)
                                .clickable { onIntent(AdvertiserCabinetIntent.UpdateCampaignBudget(preset)) }
                                .padding(vertical = PNRedesignSpacing.gapXSmall),
                            textAlign = TextAlign.Center,
                            color = if (isSelected) palette.accent else palette.textSecondary,
                            style = PNRedesignTypography.hint,
                        )
                    }
                }
                // The warning depends on the budget argument, not on budgetUsdInput. If the
                // caller's value lags behind the typed text, the warning can differ from the
                // field.
                if (budget > BigDecimal.ZERO) {
                    PNRedesignBlock(
                        strokeBrush = strokes.blue,
                    ) {
                        BudgetWarningContent(palette = palette, budget = budget)
                    }
                }
            }
            CreateCampaignStep.LAUNCH -> {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The icon has a fixed size of 32.dp, and its content description is a literal
                    // string rather than a resource.
                    Icon(
                        imageVector = Icons.Default.Campaign,
                        contentDescription = "Create campaign",
                        tint = palette.accent,
                        modifier = Modifier.size(32.dp),
                    )
                    Text(
                        stringResource(R.string.adv_ready_to_launch),
                        style = PNRedesignTypography.blockName,
                        color = palette.text,
                        fontWeight = FontWeight.Bold,
                    )
                    // The launch step shows LaunchReadyContent inside a basic-stroke block so the
                    // user can check the campaign before submitting.
                    PNRedesignBlock(
                        strokeBrush = strokes.basic,
                    ) {
                        LaunchReadyContent(palette = palette, state = state)
                    }
                }
            }
        }

        // Any error in state is shown under the body on every step, including steps where it was
        // not produced. Clearing it is left to the intent handler.
        state.errorMessage?.let { err ->
            Text(err, style = PNRedesignTypography.hint, color = palette.red)
        }

        // canProceed only enables or disables the primary button. On BUDGET, an input that
        // parseAmountOrZero reads as zero or less, such as "0", keeps the button disabled.
        // TARGETING and LAUNCH never block.
        val canProceed = when (state.step) {
            CreateCampaignStep.BASIC -> state.name.isNotBlank()
            CreateCampaignStep.FORMAT -> state.format != null
            CreateCampaignStep.CREATIVE -> state.creativeUploaded
            CreateCampaignStep.TARGETING -> true
            CreateCampaignStep.BUDGET -> parseAmountOrZero(state.budgetUsdInput) > BigDecimal.ZERO
            CreateCampaignStep.LAUNCH -> true
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            verticalAlignment = Alignment.Top,
        ) {
            // Back is hidden on the first step. Next is then the row's only weighted child and
            // fills the full width.
            if (state.step != CreateCampaignStep.BASIC) {
                PNRedesignButton(
                    text = stringResource(R.string.adv_back),
                    onClick = { onIntent(AdvertiserCabinetIntent.CreatePrev) },
                    variant = PNRedesignButtonVariant.Text,
                    size = PNRedesignButtonSize.Sm,
                    modifier = Modifier.weight(1f),
                )
            }
            // On LAUNCH the same button submits through SubmitCampaign. On every other step it
            // sends CreateNext, and the step itself is advanced by the intent handler.
            PNRedesignButton(
                text = if (state.step == CreateCampaignStep.LAUNCH) stringResource(R.string.adv_launch_campaign) else stringResource(R.string.adv_next),
                onClick = {
                    if (state.step == CreateCampaignStep.LAUNCH) {
                        onIntent(AdvertiserCabinetIntent.SubmitCampaign)
                    } else {
                        onIntent(AdvertiserCabinetIntent.CreateNext)
                    }
                },
                enabled = canProceed,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
