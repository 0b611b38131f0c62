/*
 * Draws the admin promo tab: a header with a create button, then a spinner, an empty note or a
 * list of promo cards, plus a creation dialog while state.showCreatePromoDialog is true. None of
 * the functions here hold state of their own. Every value shown is read from AdminState, and every
 * user action is sent up as an AdminIntent through onIntent, so nothing on screen changes until
 * whoever owns the state updates it. PromoTab passes each promo to PromoCard, which uses
 * PromoMetaChip for its multiplier and status labels. CreatePromoDialog sends one UpdatePromoField
 * intent per edit. Its CreatePromo intent carries no values, so the handler must read the inputs
 * back from state.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.domain.server.model.AdminPromoEvent
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.PromoField
import com.raldenor.feature.admin.R

/**
 * Entry point of the tab; it reads only AdminState and emits intents, so it can be recomposed at
 * any time without side effects.
 */
@Composable
fun PromoTab(state: AdminState, onIntent: (AdminIntent) -> Unit) {
    val colors = LocalPNRedesignColors.current

    // The dialog's presence follows the flag alone. It stays shown until
    // state.showCreatePromoDialog turns false, however it was dismissed.
    if (state.showCreatePromoDialog) {
        CreatePromoDialog(state, onIntent)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.admin_promo_title),
                color = colors.textNote,
                style = PNRedesignTypography.blockName,
            )
            // Opening the dialog is itself an intent: the button only asks, and the dialog appears
            // once the state flag is set.
            PNRedesignButton(
                text = stringResource(R.string.admin_promo_create),
                onClick = { onIntent(AdminIntent.ShowCreatePromoDialog) },
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
        }

        Spacer(Modifier.height(8.dp))

        // Branch order matters. The spinner shows only when loading with nothing to show yet, so a
        // reload over an existing list keeps the cards visible. For example, promosLoading=true
        // with three promos falls through to the list. An empty list with promosLoading=false
        // shows the empty note.
        when {
            state.promosLoading && state.promos.isEmpty() -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                PNLoadingIndicator(style = LoadingStyle.PulseGlow)
            }

            state.promos.isEmpty() -> Text(
                text = stringResource(R.string.admin_promo_empty),
                color = colors.textNote,
                style = PNRedesignTypography.infoNote,
                modifier = Modifier.padding(top = 24.dp),
            )

            else -> LazyColumn(
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keys must be unique within state.promos, because LazyColumn rejects duplicate
                // keys. Keying by id keeps each card's state attached to its promo when the list
                // reorders. The toggle intent only names the promo; the server decides the new flag,
                // not the value the Switch reports.
                items(
                    items = state.promos,
                    key = { it.id },
                ) { promo ->
                    PromoCard(
                        promo = promo,
                        isToggling = promo.id == state.promoTogglingId,
                        onToggle = { onIntent(AdminIntent.TogglePromo(promo.id)) },
                    )
                }
                // Trailing spacer item after the last card, giving bottom room inside the
                // scrollable area; it has no key, so it cannot clash with the promo ids.
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    }
}

/**
 * Renders one promo. isToggling is true only for the promo whose id matches state.promoTogglingId,
 * so at most one card's switch is disabled at a time.
 */
@Composable
internal fun PromoCard(
    promo: AdminPromoEvent,
    isToggling: Boolean,
    onToggle: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current

    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(PNRedesignSpacing.inputPaddingVertical)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text column whatever width the Switch leaves, so a long
                // name wraps instead of pushing the Switch out of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = promo.name,
                        color = colors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        style = PNRedesignTypography.blockName,
                    )
                    // Blank descriptions (empty or whitespace only) skip both the spacer and the
                    // text, so no stray gap appears under the name.
                    if (promo.description.isNotBlank()) {
                        Spacer(Modifier.height(2.dp))
                        Text(
                            text = promo.description,
                            color = colors.textNote,
                            style = PNRedesignTypography.hint,
                        )
                    }
                }
                // checked comes straight from promo.isActive and the new value passed to
                // onCheckedChange is ignored. A tap therefore does not move the Switch until the
                // updated promo arrives in state. The isToggling check repeats the enabled flag as
                // a second guard against a second toggle while one is pending.
                Switch(
                    checked = promo.isActive,
                    onCheckedChange = { if (!isToggling) onToggle() },
                    enabled = !isToggling,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = colors.tintWhite,
                        checkedTrackColor = colors.primaryCyan,
                        uncheckedThumbColor = colors.tintWhite,
                        uncheckedTrackColor = colors.textNote,
                    ),
                )
            }

            Spacer(Modifier.height(6.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // String.format with "%.1f" rounds to one decimal in the default locale. A
                // multiplier of 2 shows as "×2.0" and 1.5 as "×1.5". Some locales use a comma, for
                // example "×2,0".
                PromoMetaChip(
                    label = "×${promo.multiplier.let { "%.1f".format(it) }}",
                    color = colors.primaryCyan,
                )
                // isLive is tested before isActive, so a promo with both true counts as live. A
                // promo that is active but not live reads as scheduled, and one with neither is
                // inactive. statusLabel below must keep the same branch order, or label and colour
                // would disagree.
                val statusColor = when {
                    promo.isLive -> colors.success
                    promo.isActive -> colors.warning
                    else -> colors.textNote
                }
                val statusLabel = when {
                    promo.isLive -> "LIVE"
                    promo.isActive -> "Scheduled"
                    else -> "Inactive"
                }
                PromoMetaChip(label = statusLabel, color = statusColor)
            }

            Spacer(Modifier.height(4.dp))
            // take(10) keeps the first ten characters of each timestamp. A value in the dialog's
            // ISO-8601 placeholder format is cut to its yyyy-MM-dd part, and strings shorter than
            // ten characters are shown whole.
            Text(
                text = "${promo.startsAt.take(10)} → ${promo.endsAt.take(10)}",
                color = colors.textNote,
                style = PNRedesignTypography.hint,
            )
        }
    }
}

/**
 * Draws only bold hint-styled text in the given colour, with no background or border.
 */
@Composable
private fun PromoMetaChip(label: String, color: Color) {
    Text(
        text = label,
        color = color,
        fontWeight = FontWeight.Bold,
        style = PNRedesignTypography.hint,
    )
}

/**
 * A fully controlled form: each field shows the text held in AdminState, and each edit sends the
 * field tag with the whole new text. If the handler does not store it, the field will not change.
 * All inputs stay raw strings; nothing here parses or checks them.
 */
@Composable
private fun CreatePromoDialog(state: AdminState, onIntent: (AdminIntent) -> Unit) {
    PNRedesignDialog(
        onDismissRequest = { onIntent(AdminIntent.DismissCreatePromoDialog) },
        title = { Text(stringResource(R.string.admin_promo_create_title)) },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                PNRedesignTextField(
                    value = state.promoNameInput,
                    onValueChange = { onIntent(AdminIntent.UpdatePromoField(PromoField.NAME, it)) },
                    modifier = Modifier.fillMaxWidth(),
                    label = stringResource(R.string.admin_promo_field_name),
                    singleLine = true,
                )
                PNRedesignTextField(
                    value = state.promoDescriptionInput,
                    onValueChange = { onIntent(AdminIntent.UpdatePromoField(PromoField.DESCRIPTION, it)) },
                    modifier = Modifier.fillMaxWidth(),
                    label = stringResource(R.string.admin_promo_field_description),
                    singleLine = true,
                )
                // No numeric filtering is done here, so any text, including an empty string,
                // reaches state. The placeholder only hints at the expected decimal form.
                PNRedesignTextField(
                    value = state.promoMultiplierInput,
                    onValueChange = { onIntent(AdminIntent.UpdatePromoField(PromoField.MULTIPLIER, it)) },
                    modifier = Modifier.fillMaxWidth(),
                    label = stringResource(R.string.admin_promo_field_multiplier),
                    placeholder = "2.0",
                    singleLine = true,
                )
                // The placeholder shows an ISO-8601 UTC timestamp ending in Z, which matches what
                // PromoCard's ten-character cut expects.
                PNRedesignTextField(
                    value = state.promoStartsAtInput,
                    onValueChange = { onIntent(AdminIntent.UpdatePromoField(PromoField.STARTS_AT, it)) },
                    modifier = Modifier.fillMaxWidth(),
                    label = stringResource(R.string.admin_promo_field_starts_at),
                    placeholder = "2026-01-01T00:00:00Z",
                    singleLine = true,
                )
                // The end time is not checked against the start time here, so any ordering rule is
                // up to the CreatePromo handler.
                PNRedesignTextField(
                    value = state.promoEndsAtInput,
                    onValueChange = { onIntent(AdminIntent.UpdatePromoField(PromoField.ENDS_AT, it)) },
                    modifier = Modifier.fillMaxWidth(),
                    label = stringResource(R.string.admin_promo_field_ends_at),
                    placeholder = "2026-01-08T00:00:00Z",
                    singleLine = true,
                )
            }
        },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.admin_promo_create_confirm),
                onClick = { onIntent(AdminIntent.CreatePromo) },
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
                enabled = !state.promoCreating,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.admin_action_cancel),
                onClick = { onIntent(AdminIntent.DismissCreatePromoDialog) },
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
        },
    )
}
