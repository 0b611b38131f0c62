/*
 * Renders the advertiser billing screen and the multi-step top-up dialog as stateless Compose UI.
 * BillingTab draws three cards from AdvertiserCabinetData: the balance card with a top-up button,
 * a static list of funding methods, and the transaction history. TopupDialog reads the topup part
 * of AdvertiserCabinetState and steps through METHOD, AMOUNT, WALLET and STATUS. On each
 * recomposition it works out the bonus and credited amounts again from the raw amount text.
 * Neither function changes state itself: every user action goes out as an AdvertiserCabinetIntent
 * through onIntent, and what is drawn next depends on the state passed back in. The dialog's
 * derived amounts are BigDecimal values rounded half-up to two decimal places.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccessTime
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.modifier.gradientBorder
import com.raldenor.core.designsystem.modifier.glassBlur
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignElevation
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Lays out three stacked cards from the supplied data and keeps no state of its own. Its only
 * action is the top-up button, which asks the owner to open the dialog through OpenTopup.
 */
@Composable
fun BillingTab(
    data: AdvertiserCabinetData,
    t: AdvertiserPalette,
    onIntent: (AdvertiserCabinetIntent) -> Unit,
) {
    // Balance card on the green background. Each amount string is a literal dollar sign followed
    // by a template, so "$${...}" prints $ directly in front of whatever formatMoney returns.
    SectionCard(t, t.greenBg) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // The left column pairs the balance label with the balance value in the large number
            // style.
            Column {
                Text(stringResource(R.string.adv_balance), style = PNRedesignTypography.hint, color = t.textMuted)
                Text(
                    text = "$${formatMoney(data.advertiser.balanceUsd)}",
                    style = PNRedesignTypography.number,
                    fontWeight = FontWeight.Bold,
                    fontFamily = PNFonts.ui,
                    color = t.green,
                )
            }
            // The right column is end-aligned, so total spent sits flush with the card's right
            // edge, opposite the balance.
            Column(horizontalAlignment = Alignment.End) {
                Text(stringResource(R.string.adv_total_spent), style = PNRedesignTypography.hint, color = t.textMuted)
                Text(
                    text = "$${formatMoney(data.advertiser.totalSpentUsd)}",
                    style = PNRedesignTypography.blockName,
                    fontWeight = FontWeight.Bold,
                    fontFamily = PNFonts.ui,
                    color = t.text,
                )
            }
        }
        // Tapping only emits OpenTopup. Whether TopupDialog then appears is decided by whoever
        // holds the state.
        PNRedesignButton(
            text = stringResource(R.string.adv_btn_topup),
            onClick = { onIntent(AdvertiserCabinetIntent.OpenTopup) },
            modifier = Modifier.fillMaxWidth(),
        )
    }

    // Static card listing the two funding methods. Nothing in it reads state or responds to taps.
    SectionCard(t) {
        Text(stringResource(R.string.adv_topup_methods), style = PNRedesignTypography.blockName, fontWeight = FontWeight.Bold, color = t.text)
        BillingMethodRow(
            t,
            "₮",
            "USDT (BEP-20)",
            stringResource(R.string.adv_usdt_rate),
            stringResource(R.string.adv_no_fee),
            t.green,
        )
        HorizontalDivider(color = t.border)
        // The PNODE row takes its bonus text from a string resource. The dialog computes its bonus
        // from a separate hard-coded 0.10 factor, so changing one does not change the other.
        BillingMethodRow(
            t,
            "PN",
            "PNODE",
            stringResource(R.string.adv_native_token),
            stringResource(R.string.adv_bonus_10),
            t.textMuted,
        )
    }

    // History card. When the history list is empty, only the header is drawn.
    SectionCard(t) {
        Text(stringResource(R.string.adv_history), style = PNRedesignTypography.blockName, fontWeight = FontWeight.Bold, color = t.text)
        // A divider goes before every entry except the first, so dividers appear only between
        // rows. For example, three entries give two dividers.
        data.billing.history.forEachIndexed { index, tx ->
            if (index > 0) HorizontalDivider(color = t.border)
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = PNRedesignSpacing.gapXSmall),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the left column the leftover width, so the amount column keeps
                // its natural size at the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(tx.dateLabel, style = PNRedesignTypography.hint, fontWeight = FontWeight.SemiBold, color = t.text)
                    Text(tx.method, style = PNRedesignTypography.hint, color = t.textMuted)
                    // The hash is shown as plain text with an arrow. No click handler is attached
                    // here, unlike the hash in the dialog's status step.
                    Text("TX: ${tx.txHash} ↗", style = PNRedesignTypography.hint, color = t.accent)
                }
                Column(horizontalAlignment = Alignment.End) {
                    // Every row is drawn with a plus sign in green, followed by a fixed check-mark
                    // pill; neither depends on any other field of the entry.
                    Text(
                        text = "+$${formatMoney(tx.amountUsd)}",
                        style = PNRedesignTypography.infoNote,
                        fontWeight = FontWeight.Bold,
                        fontFamily = PNFonts.ui,
                        color = t.green,
                    )
                    Pill("✓", t.greenBg, t.green)
                }
            }
        }
    }
}

/**
 * The dialog is driven entirely by state.topup. The step picks the body, and the step together
 * with the tx status picks the primary button's label, action and enabled flag. Every control only
 * emits intents. If the flow changes, the step index, the body, the enable rule and the click
 * action must be kept in agreement.
 */
@Composable
fun TopupDialog(
    state: AdvertiserCabinetState,
    t: AdvertiserPalette,
    onIntent: (AdvertiserCabinetIntent) -> Unit,
) {
    // When the cabinet data has not loaded, the function returns before composing the Dialog, so
    // nothing appears until data is present.
    val data = state.data ?: return
    val topup = state.topup
    val uriHandler = LocalUriHandler.current
    // The amount is parsed again from the raw text on every recomposition. The preview, the enable
    // rule and all credited values use this parsed value, not the text.
    val amount = parseAmountOrZero(topup.amountUsdInput)
    // The bonus applies only to PNODE and is rounded half-up to cents. For example, a parsed
    // amount of 12.345 gives 1.2345, rounded to 1.23. With USDT, or with no method chosen, the
    // bonus is zero.
    val bonusUsd = if (topup.method == TopupMethod.PNODE) (amount * BigDecimal("0.10")).setScale(2, RoundingMode.HALF_UP) else BigDecimal.ZERO
    // Credited is the amount plus the bonus, rounded again because the amount itself is never
    // rounded. Continuing the example: 12.345 + 1.23 = 13.575, shown as 13.58.
    val creditedUsd = (amount + bonusUsd).setScale(2, RoundingMode.HALF_UP)

    // A back press or an outside tap only sends CloseTopup. The Dialog stays on screen until the
    // caller stops composing it.
    Dialog(onDismissRequest = { onIntent(AdvertiserCabinetIntent.CloseTopup) }) {
        val strokes = LocalPNRedesignStrokes.current
        val colors = LocalPNRedesignColors.current
        val dialogShape = RoundedCornerShape(PNRedesignRadius.block)
        // The shadow comes before clip, so it is drawn outside the rounded shape. The clip then
        // keeps the blurred backdrop and the content inside the corners, and the gradient border
        // follows the same shape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = PNRedesignElevation.medium,
                    shape = dialogShape,
                    ambientColor = colors.shadowColor.copy(alpha = colors.shadowAlpha),
                    spotColor = colors.shadowColor.copy(alpha = colors.shadowAlpha),
                )
                .clip(dialogShape)
                .gradientBorder(strokes.width, strokes.basic, dialogShape),
        ) {
            // Frosted backdrop behind the dialog content
            Box(
                Modifier
                    .matchParentSize()
                    .glassBlur(4.dp)
                    .background(colors.blockFill.copy(alpha = colors.blockFillAlpha)),
            )
            // The content column comes after the backdrop box inside the Box, so it is drawn on
            // top of the backdrop.
            Column(
                modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            ) {
                // Header row, with the title on the left and the close icon on the right.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The title switches to the status heading on the last step and shows the
                    // top-up title on every other step.
                    Text(
                        stringResource(if (topup.step == TopupStep.STATUS) R.string.adv_status else R.string.adv_topup_balance),
                        style = PNRedesignTypography.blockName,
                        fontWeight = FontWeight.Bold,
                        color = t.text,
                    )
                    // The close icon sends the same CloseTopup as dismissing the dialog, so the
                    // dialog can be left this way on any step, including while a transaction is
                    // pending.
                    IconButton(onClick = { onIntent(AdvertiserCabinetIntent.CloseTopup) }) {
                        Icon(Icons.Outlined.Close, null, tint = t.textMuted)
                    }
                }

                // The security notice is shown on the first three steps and hidden once the flow
                // reaches the status step.
                if (topup.step != TopupStep.STATUS) {
                    PNRedesignBlock(strokeBrush = strokes.blue) {
                        Row(horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall), verticalAlignment = Alignment.Top) {
                            Text("ⓘ", style = PNRedesignTypography.infoNote, color = t.blue)
                            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                Text(stringResource(R.string.adv_topup_secure_title), style = PNRedesignTypography.hint, fontWeight = FontWeight.SemiBold, color = t.blue)
                                Text(
                                    stringResource(R.string.adv_topup_secure_body),
                                    style = PNRedesignTypography.hint,
                                    color = t.textSecondary,
                                )
                            }
                        }
                    }
                }

                // The labels must stay in the same order as the index mapping below, where METHOD
                // is 0 and STATUS is 3, one index per label.
                StepIndicator(
                    t,
                    listOf(
                        stringResource(R.string.adv_method),
                        stringResource(R.string.adv_amount),
                        stringResource(R.string.adv_wallet),
                        stringResource(R.string.adv_status),
                    ),
                    when (topup.step) {
                        TopupStep.METHOD -> 0
                        TopupStep.AMOUNT -> 1
                        TopupStep.WALLET -> 2
                        TopupStep.STATUS -> 3
                    },
                )

                // Body for the current step. Each branch only emits intents and relies on the next
                // state to move the flow on.
                when (topup.step) {
                    TopupStep.METHOD -> {
                        // A card is marked selected when its method equals topup.method. While the
                        // method is null, neither card is selected and Next stays disabled.
                        MethodCard(
                            t,
                            topup.method == TopupMethod.USDT,
                            "₮",
                            "USDT (BEP-20)",
                            stringResource(R.string.adv_usdt_1to1),
                            stringResource(R.string.adv_no_fee),
                            t.green,
                            listOf(stringResource(R.string.adv_stable_rate), "BSC", "~5s"),
                            { onIntent(AdvertiserCabinetIntent.SelectTopupMethod(TopupMethod.USDT)) },
                        )
                        MethodCard(
                            t,
                            topup.method == TopupMethod.PNODE,
                            "PN",
                            "PNODE",
                            stringResource(R.string.adv_native_token),
                            stringResource(R.string.adv_topup_pnode_bonus),
                            t.accent,
                            listOf("BSC", "BEP-20"),
                            { onIntent(AdvertiserCabinetIntent.SelectTopupMethod(TopupMethod.PNODE)) },
                        )
                    }

                    TopupStep.AMOUNT -> {
                        // The field is controlled: it shows topup.amountUsdInput and sends each
                        // edit as UpdateTopupAmount. Typed text therefore appears only after state
                        // carrying it comes back.
                        OutlinedTextField(
                            value = topup.amountUsdInput,
                            onValueChange = { onIntent(AdvertiserCabinetIntent.UpdateTopupAmount(it)) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(stringResource(R.string.adv_amount)) },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true,
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                        ) {
                            // Each preset writes its exact string into the input. A chip is
                            // highlighted only when the input matches it character for character,
                            // so typing 500.00 leaves the 500 chip unselected.
                            listOf("500", "1000", "2500", "5000").forEach { preset ->
                                val selected = topup.amountUsdInput == preset
                                // Presets of 1000 and above are labelled in thousands. For 2500,
                                // the decimal point moves three places to give 2.500, trailing
                                // zeros are stripped to 2.5, and the label becomes $2.5k. 1000
                                // becomes $1k, and 500 stays $500.
                                Text(
                                    text = if (preset.toInt() >= 1_000) "$${BigDecimal(preset).movePointLeft(3).stripTrailingZeros().toPlainString()}k" else "$$preset",
                                    modifier = Modifier
                                        .weight(1f)
                                        .clip(RoundedCornerShape(PNRedesignRadius.chip))
                                        .background(if (selected) t.accentBg else t.bgAccent)
                                        .clickable { onIntent(AdvertiserCabinetIntent.UpdateTopupAmount(preset)) }
                                        .padding(vertical = PNRedesignSpacing.gapXSmall),
                                    style = PNRedesignTypography.hint,
                                    fontWeight = FontWeight.SemiBold,
                                    color = if (selected) t.accent else t.textSecondary,
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }
                        // The credited preview appears only for a positive parsed amount, which is
                        // the same condition that enables Next on this step.
                        if (amount > BigDecimal.ZERO) {
                            PNRedesignBlock(strokeBrush = strokes.accent) {
                                Text(stringResource(R.string.adv_credited_balance, formatMoney(creditedUsd)), style = PNRedesignTypography.blockName, fontWeight = FontWeight.Bold, fontFamily = PNFonts.ui, color = t.accent)
                                // The bonus line is shown only for PNODE; for USDT the credited
                                // value equals the amount.
                                if (topup.method == TopupMethod.PNODE) {
                                    Text(
                                        stringResource(R.string.adv_bonus_share, formatMoney(bonusUsd)),
                                        style = PNRedesignTypography.hint,
                                        color = t.textSecondary,
                                    )
                                }
                            }
                        }
                    }

                    // Wallet step: connection status, wallet choice and the connect toggle,
                    // followed by a summary of the amount and the credited value.
                    TopupStep.WALLET -> {
                        PNRedesignBlock(strokeBrush = strokes.basic) {
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                Column {
                                    Text(stringResource(R.string.adv_wallet), style = PNRedesignTypography.blockName, fontWeight = FontWeight.Bold, color = t.text)
                                    Text(
                                        stringResource(if (topup.walletConnected) R.string.adv_wallet_connected else R.string.adv_wallet_not_connected),
                                        style = PNRedesignTypography.hint,
                                        fontFamily = PNFonts.ui,
                                        color = if (topup.walletConnected) t.green else t.textMuted,
                                    )
                                }
                                // The pill shows a check on green when a wallet is connected, and
                                // an exclamation mark on orange otherwise.
                                Pill(
                                    if (topup.walletConnected) "✓" else "!",
                                    if (topup.walletConnected) t.greenBg else t.orangeBg,
                                    if (topup.walletConnected) t.green else t.orange,
                                )
                            }
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                                // All three wallet buttons follow one rule: the one matching
                                // topup.walletType is drawn as Primary3D and the others as
                                // Secondary. With no match, all three are Secondary.
                                PNRedesignButton(
                                    text = "MetaMask",
                                    onClick = { onIntent(AdvertiserCabinetIntent.SelectWallet(WalletType.METAMASK)) },
                                    modifier = Modifier.weight(1f),
                                    variant = if (topup.walletType == WalletType.METAMASK) PNRedesignButtonVariant.Primary3D else PNRedesignButtonVariant.Secondary,
                                    size = PNRedesignButtonSize.Sm,
                                )
                                PNRedesignButton(
                                    text = "TronLink",
                                    onClick = { onIntent(AdvertiserCabinetIntent.SelectWallet(WalletType.TRONLINK)) },
                                    modifier = Modifier.weight(1f),
                                    variant = if (topup.walletType == WalletType.TRONLINK) PNRedesignButtonVariant.Primary3D else PNRedesignButtonVariant.Secondary,
                                    size = PNRedesignButtonSize.Sm,
                                )
                                PNRedesignButton(
                                    text = stringResource(R.string.adv_wallet_other),
                                    onClick = { onIntent(AdvertiserCabinetIntent.SelectWallet(WalletType.ETH_OTHER)) },
                                    modifier = Modifier.weight(1f),
                                    variant = if (topup.walletType == WalletType.ETH_OTHER) PNRedesignButtonVariant.Primary3D else PNRedesignButtonVariant.Secondary,
                                    size = PNRedesignButtonSize.Sm,
                                )
                            }
                            // One intent, TopupConnectWallet, serves both connect and disconnect.
                            // Only the label and variant follow walletConnected; the receiver of
                            // the intent decides which action it means.
                            PNRedesignButton(
                                text = stringResource(if (topup.walletConnected) R.string.adv_disconnect else R.string.adv_connect),
                                onClick = { onIntent(AdvertiserCabinetIntent.TopupConnectWallet) },
                                modifier = Modifier.fillMaxWidth(),
                                variant = if (topup.walletConnected) PNRedesignButtonVariant.Secondary else PNRedesignButtonVariant.Primary3D,
                                size = PNRedesignButtonSize.Sm,
                            )
                        }
                        // The address the wallet connects with and the top-up is sent from.
                        TopupDialogColumnContent(t, topup, onIntent)(this)
                        // Summary block that repeats the amount and the credited total computed at
                        // the top of the function.
                        PNRedesignBlock(strokeBrush = strokes.basic) {
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                Text(stringResource(R.string.adv_amount), style = PNRedesignTypography.infoNote, color = t.textMuted)
                                // The unit follows the chosen method, and the else branch covers
                                // both PNODE and a null method. The number is the parsed amount
                                // without the bonus.
                                Text(
                                    if (topup.method == TopupMethod.USDT) "${formatMoney(amount)} USDT" else "${formatMoney(amount)} PNODE",
                                    style = PNRedesignTypography.blockName,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = PNFonts.ui,
                                    color = t.text,
                                )
                            }
                            HorizontalDivider(color = t.border)
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                Text(stringResource(R.string.adv_credited), style = PNRedesignTypography.infoNote, color = t.textMuted)
                                // Credited already includes the PNODE bonus, so it differs from
                                // the amount row only for PNODE.
                                Text("$${formatMoney(creditedUsd)}", style = PNRedesignTypography.blockName, fontWeight = FontWeight.Bold, fontFamily = PNFonts.ui, color = t.green)
                            }
                        }
                    }

                    TopupStep.STATUS -> {
                        // The transition and both animations are created on every composition of
                        // the status step, whatever the tx status. They are applied to the icon
                        // only for PENDING and CONFIRMING.
                        val infinite = rememberInfiniteTransition(label = "topup_status")
                        // The icon turns a full 0 to 360 degrees every 1500 ms and jumps back to 0
                        // at the start of each cycle.
                        val spin by infinite.animateFloat(
                            initialValue = 0f,
                            targetValue = 360f,
                            animationSpec = infiniteRepeatable(tween(1_500), RepeatMode.Restart),
                            label = "spin",
                        )
                        // Scale goes from 1 to 1.15 and back, each half taking 1000 ms, which
                        // makes the icon pulse.
                        val pulse by infinite.animateFloat(
                            initialValue = 1f,
                            targetValue = 1.15f,
                            animationSpec = infiniteRepeatable(tween(1_000), RepeatMode.Reverse),
                            label = "pulse",
                        )

                        // The icon, color, title and hint mappings below each list all five
                        // TopupStatus values, so a new status needs a branch in each of them.
                        val statusIcon = when (topup.txStatus) {
                            TopupStatus.PENDING -> Icons.Outlined.AccessTime
                            TopupStatus.CONFIRMING -> Icons.Outlined.Sync
                            TopupStatus.SUCCESS -> Icons.Outlined.CheckCircle
                            TopupStatus.FAILED -> Icons.Outlined.Cancel
                            TopupStatus.IDLE -> Icons.Outlined.Info
                        }
                        val statusColor = when (topup.txStatus) {
                            TopupStatus.PENDING -> t.text
                            TopupStatus.CONFIRMING -> t.orange
                            TopupStatus.SUCCESS -> t.green
                            TopupStatus.FAILED -> t.red
                            TopupStatus.IDLE -> t.text
                        }
                        val statusTitle = when (topup.txStatus) {
                            TopupStatus.PENDING -> stringResource(R.string.adv_status_waiting_metamask)
                            TopupStatus.CONFIRMING -> stringResource(R.string.adv_status_confirming)
                            TopupStatus.SUCCESS -> stringResource(R.string.adv_status_topped_up)
                            TopupStatus.FAILED -> stringResource(R.string.adv_status_topup_failed)
                            TopupStatus.IDLE -> stringResource(R.string.adv_status_tx_status)
                        }
                        val statusHint = when (topup.txStatus) {
                            TopupStatus.PENDING -> stringResource(R.string.adv_hint_confirm_in_wallet)
                            TopupStatus.CONFIRMING -> stringResource(R.string.adv_hint_waiting_bsc)
                            TopupStatus.SUCCESS -> {
                                // The bonus hint is used only when PNODE produced a positive
                                // rounded bonus. For example, an amount of 0.04 gives 0.004, which
                                // rounds to 0.00, so the plain credited hint is shown instead.
                                if (topup.method == TopupMethod.PNODE && bonusUsd > BigDecimal.ZERO) {
                                    stringResource(R.string.adv_hint_credited_with_bonus, formatMoney(creditedUsd), formatMoney(bonusUsd))
                                } else {
                                    stringResource(R.string.adv_hint_credited, formatMoney(creditedUsd))
                                }
                            }
                            TopupStatus.FAILED -> stringResource(R.string.adv_hint_check_retry)
                            // IDLE has an empty hint, and the isNotBlank check below skips drawing
                            // it.
                            TopupStatus.IDLE -> ""
                        }
                        // Rotation for PENDING, a pulsing scale for CONFIRMING, and no motion for
                        // every other status.
                        val iconModifier = when (topup.txStatus) {
                            TopupStatus.PENDING -> Modifier.rotate(spin)
                            TopupStatus.CONFIRMING -> Modifier.scale(pulse)
                            else -> Modifier
                        }
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The status modifier comes before the size in the chain, so the
                            // rotation and scale act on the 48 dp icon.
                            Icon(
                                statusIcon,
                                "Billing",
                                modifier = iconModifier.then(Modifier.size(48.dp)),
                                tint = statusColor,
                            )
                            Text(statusTitle, style = PNRedesignTypography.blockName, fontWeight = FontWeight.Bold, color = statusColor, textAlign = TextAlign.Center)
                            if (statusHint.isNotBlank()) {
                                Text(statusHint, style = PNRedesignTypography.hint, color = t.textSecondary, textAlign = TextAlign.Center)
                            }

                            // Hash entry is offered only while PENDING. Like the amount field, it
                            // is controlled by topup.txHash.
                            if (topup.txStatus == TopupStatus.PENDING) {
                                OutlinedTextField(
                                    value = topup.txHash,
                                    onValueChange = { onIntent(AdvertiserCabinetIntent.UpdateTopupTxHash(it)) },
                                    modifier = Modifier.fillMaxWidth(),
                                    label = { Text("TX hash") },
                                    singleLine = true,
                                )
                            }

                            // On success, the new balance is computed here as the current balance
                            // plus the credited amount, not read from refreshed data.
                            if (topup.txStatus == TopupStatus.SUCCESS) {
                                PNRedesignBlock(strokeBrush = strokes.accent) {
                                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                        Text(stringResource(R.string.adv_credited), style = PNRedesignTypography.infoNote, color = t.textMuted)
                                        Text("+$${formatMoney(creditedUsd)}", style = PNRedesignTypography.blockName, fontWeight = FontWeight.Bold, fontFamily = PNFonts.ui, color = t.green)
                                    }
                                    HorizontalDivider(color = t.border)
                                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                        Text(stringResource(R.string.adv_balance), style = PNRedesignTypography.infoNote, color = t.textMuted)
                                        Text("$${formatMoney(data.advertiser.balanceUsd + creditedUsd)}", style = PNRedesignTypography.blockName, fontWeight = FontWeight.Bold, fontFamily = PNFonts.ui, color = t.accent)
                                    }
                                }
                            }

                            // The hash block appears whenever a hash is present, in any status,
                            // including while the hash is still being typed.
                            if (topup.txHash.isNotBlank()) {
                                PNRedesignBlock(strokeBrush = strokes.basic) {
                                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                        Text("TX:", style = PNRedesignTypography.infoNote, color = t.textMuted)
                                        Text(
                                            topup.txHash,
                                            style = PNRedesignTypography.infoNote,
                                            fontFamily = PNFonts.ui,
                                            color = t.accent,
                                            modifier = Modifier.clickable {
                                                // Tapping opens the BscScan transaction page for the
                                                // current hash through the platform URI handler. The
                                                // hash goes into the path exactly as entered.
                                                uriHandler.openUri("https://bscscan.com/tx/${topup.txHash}")
                                            },
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // When an error message is present, it is shown under the body on every step.
                topup.errorMessage?.let {
                    Text(it, style = PNRedesignTypography.hint, color = t.red)
                }

                // Enable rule for the primary button on each step. It must agree with the action
                // chosen in onClick below.
                val primaryEnabled = when (topup.step) {
                    // The method step needs a method chosen before Next is enabled.
                    TopupStep.METHOD -> topup.method != null
                    TopupStep.AMOUNT -> amount > BigDecimal.ZERO
                    TopupStep.WALLET -> topup.walletConnected
                    // While PENDING, the hash must match the pattern and an intent id must already
                    // be present. For example, a hash with an uppercase 0X prefix, or with 63 hex
                    // digits, keeps the button disabled.
                    TopupStep.STATUS -> when (topup.txStatus) {
                        // A submitted hash must be a 0x-prefixed 32-byte hex string
                        TopupStatus.PENDING -> topup.intentId.isNotBlank() && Regex("^0x[a-fA-F0-9]{64}$").matches(topup.txHash)
                        // During CONFIRMING there is nothing to submit, so the button stays off
                        // until the status changes.
                        TopupStatus.CONFIRMING -> false
                        // Success, failure and idle only allow closing, so the button is always
                        // on.
                        TopupStatus.SUCCESS, TopupStatus.FAILED, TopupStatus.IDLE -> true
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                ) {
                    // Back is offered only on the amount and wallet steps. The first step has
                    // nothing before it, and the status step cannot go back.
                    if (topup.step != TopupStep.METHOD && topup.step != TopupStep.STATUS) {
                        PNRedesignButton(
                            text = stringResource(R.string.adv_back),
                            onClick = { onIntent(AdvertiserCabinetIntent.TopupPrev) },
                            modifier = Modifier.weight(1f),
                            variant = PNRedesignButtonVariant.Text,
                            size = PNRedesignButtonSize.Sm,
                        )
                    }
                    PNRedesignButton(
                        text = when (topup.step) {
                            TopupStep.METHOD -> stringResource(R.string.adv_next)
                            TopupStep.AMOUNT -> stringResource(R.string.adv_next)
                            TopupStep.WALLET -> stringResource(R.string.adv_action_pay_secure)
                            TopupStep.STATUS -> when (topup.txStatus) {
                                TopupStatus.PENDING -> stringResource(R.string.adv_check_tx)
                                TopupStatus.CONFIRMING -> stringResource(R.string.adv_waiting)
                                TopupStatus.SUCCESS, TopupStatus.FAILED, TopupStatus.IDLE -> stringResource(R.string.adv_done)
                            }
                        },
                        onClick = {
                            when (topup.step) {
                                TopupStep.METHOD -> onIntent(AdvertiserCabinetIntent.TopupNext)
                                TopupStep.AMOUNT -> onIntent(AdvertiserCabinetIntent.TopupNext)
                                // On the wallet step the button submits the top-up rather than
                                // sending TopupNext, so moving to the status step is left to the
                                // state that comes back.
                                TopupStep.WALLET -> onIntent(AdvertiserCabinetIntent.SubmitTopup)
                                TopupStep.STATUS -> when (topup.txStatus) {
                                    // While PENDING, the button submits the entered hash for
                                    // checking.
                                    TopupStatus.PENDING -> onIntent(AdvertiserCabinetIntent.SubmitTopupTxHash)
                                    // CONFIRMING does nothing here as well as being disabled, so a
                                    // click cannot send an intent.
                                    TopupStatus.CONFIRMING -> Unit
                                    // Every remaining status closes the dialog.
                                    TopupStatus.SUCCESS, TopupStatus.FAILED, TopupStatus.IDLE -> onIntent(AdvertiserCabinetIntent.CloseTopup)
                                }
                            }
                        },
                        modifier = Modifier.weight(1f),
                        enabled = primaryEnabled,
                    )
                }
            }
        }
    }
}
