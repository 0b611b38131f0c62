/*
 * Drives a multi-step top-up flow from a view model's state and intents. TopupScreen collects the
 * state in a lifecycle-aware way and also collects a stream of one-shot effects. It shows one step
 * composable chosen by state.step, then any error text and the action row for that step. Each user
 * action goes back to the view model as a TopupIntent; nothing here changes state itself. Messages
 * reach one SnackbarHostState, from effects or from the showMessage callback passed to the status
 * step, and InvoiceCard builds its payment details from DetailRow, CopyValueRow and formatExpiry.
 */
package com.raldenor.feature.topup

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.ContractAddressRow
import com.raldenor.core.designsystem.component.ScannableQrCode
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignOutlinedButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.launch

/**
 * Entry composable for the flow. The navigation callbacks default to no-ops, so a caller that
 * leaves them out still gets a working screen whose back and binding actions do nothing. The view
 * model comes from Hilt and is scoped to the current navigation entry, so it keeps its state
 * across recompositions and configuration changes.
 */
@Composable
fun TopupScreen(
    onNavigateBack: () -> Unit = {},
    onNavigateToWalletBinding: () -> Unit = {},
    viewModel: TopupViewModel = hiltViewModel(),
) {
    // Reading through the delegate makes every state emission recompose the screen, and collection
    // stops while the lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // One host instance survives recompositions and is shared by the effect collector and
    // showMessage, so both kinds of message queue on the same snackbar slot.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Keyed on the scope so children get the same lambda instance on every recomposition. The
    // launch is needed because showSnackbar suspends until the snackbar is dismissed, and an
    // onClick handler cannot suspend.
    val showMessage: (String) -> Unit = remember(scope) {
        { message ->
            scope.launch { snackbarHostState.showSnackbar(message) }
        }
    }
    val colors = LocalPNRedesignColors.current

    // System back goes straight to the navigation callback and does not pass through the view
    // model as an intent.
    BackHandler(onBack = onNavigateBack)

    // One-shot effects from the view model: navigation, messages and external links.
    LaunchedEffect(Unit) {
        // Effects are handled one after another. A ShowSnackbar effect suspends here until that
        // snackbar is gone, so later effects wait behind it.
        viewModel.effect.collect { effect ->
            when (effect) {
                is TopupEffect.NavigateBack -> onNavigateBack()
                is TopupEffect.NavigateToWalletBinding -> onNavigateToWalletBinding()
                is TopupEffect.ShowSnackbar -> snackbarHostState.showSnackbar(effect.message)
                is TopupEffect.OpenExternalUrl -> {
                    // startActivity throws when no installed app handles the VIEW intent for the
                    // URL. runCatching turns that into a fixed snackbar message so the collector
                    // keeps running.
                    runCatching {
                        context.startActivity(Intent(Intent.ACTION_VIEW, effect.url.toUri()))
                    }.onFailure { snackbarHostState.showSnackbar("无法打开浏览器") }
                }
            }
        }
    }

    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = stringResource(R.string.topup_title),
                onBackClick = onNavigateBack,
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Sits outside the scrolling column, so the step indicator stays in place while the
            // step content scrolls under it.
            StepIndicator(currentStep = state.step)
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

            // weight(1f) gives this column all the height left under the indicator, which bounds
            // it for verticalScroll. The action buttons live inside it, so on long steps the user
            // scrolls down to reach them.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Each step value has its own branch. ActionButtons switches on the same value, so
                // a new step needs a branch in both places. Only the status step gets showMessage.
                when (state.step) {
                    TopupStep.METHOD -> MethodStep(state = state, onIntent = viewModel::onIntent)
                    TopupStep.AMOUNT -> AmountStep(state = state, onIntent = viewModel::onIntent)
                    TopupStep.WALLET -> WalletStep(state = state, onIntent = viewModel::onIntent)
                    TopupStep.STATUS -> StatusStep(
                        state = state,
                        onIntent = viewModel::onIntent,
                        showMessage = showMessage,
                    )
                }

                // A non-null errorMessage appears under whichever step is active; null hides the
                // line and its spacer.
                state.errorMessage?.let { message ->
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                    Text(
                        text = message,
                        color = colors.error,
                        style = PNRedesignTypography.hint,
                    )
                }

                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                // The action row always comes after the error text, so an error shows up above the
                // buttons that would act on it.
                ActionButtons(state = state, onIntent = viewModel::onIntent)
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapMedium))
            }
        }
    }
}

/**
 * Lists the payment methods as selectable cards. Selection is entirely state.method, and notes or
 * contract rows appear only under the card that matches it. Three built-in methods come first,
 * then any extra tokens from the loaded contracts.
 */
@Composable
private fun MethodStep(state: TopupState, onIntent: (TopupIntent) -> Unit) {
    val colors = LocalPNRedesignColors.current
    // Network info
    Text(
        stringResource(R.string.topup_bsc_network_note),
        style = PNRedesignTypography.hint,
        color = PNSemanticTheme.colors.textSecondary,
    )
    Spacer(Modifier.height(PNRedesignSpacing.gapSmall))

    Text(stringResource(R.string.topup_select_method), style = PNRedesignTypography.blockName)
    Spacer(Modifier.height(PNRedesignSpacing.gapSmall))

    // USDT BEP-20
    MethodCard(
        title = stringResource(R.string.topup_usdt_title),
        subtitle = stringResource(R.string.topup_usdt_description),
        badge = stringResource(R.string.topup_no_fee),
        badgeColor = colors.success,
        isSelected = state.method == TopupMethod.USDT,
        onClick = { onIntent(TopupIntent.SelectMethod(TopupMethod.USDT)) },
    )
    if (state.method == TopupMethod.USDT) {
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        Text(
            stringResource(R.string.topup_usdt_bep20_note),
            style = PNRedesignTypography.hint,
            color = colors.warning,
        )
    }
    Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))

    // PNODE token
    val pnodePrice = state.pnodePriceUsd
    // A positive price is shown rounded half-up to four decimals, for example 0.012345 becomes
    // 0.0123 and 0.00005 becomes 0.0001. Zero falls back to the plain description.
    val pnodeSubtitle = if (pnodePrice > BigDecimal.ZERO)
        stringResource(R.string.topup_pnode_price, pnodePrice.setScale(4, RoundingMode.HALF_UP).toString())
    else
        stringResource(R.string.topup_pnode_description)
    MethodCard(
        title = stringResource(R.string.topup_pnode_title),
        subtitle = pnodeSubtitle,
        badge = stringResource(R.string.topup_ecosystem),
        badgeColor = colors.primaryCyan,
        isSelected = state.method == TopupMethod.PNODE,
        onClick = { onIntent(TopupIntent.SelectMethod(TopupMethod.PNODE)) },
    )
    // Show PNODE contract info when selected
    if (state.method == TopupMethod.PNODE) {
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        // The contract address and explorer link for this method are fixed literals here, and the
        // label is not taken from string resources.
        ContractAddressRow(
            address = "0x646FcC4b0F508F53A4556d3d35DB07c83c1A9344",
            explorerUrl = "https://bscscan.com/token/0x646FcC4b0F508F53A4556d3d35DB07c83c1A9344",
            label = "PNODE Contract",
        )
    }
    Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))

    // BNB native
    val bnbPrice = state.bnbPriceUsd
    // BNB price is rounded half-up to two decimals, for example 612.345 becomes 612.35. A price of
    // zero shows the description instead.
    val bnbSubtitle = if (bnbPrice > BigDecimal.ZERO)
        stringResource(R.string.topup_bnb_price, bnbPrice.setScale(2, RoundingMode.HALF_UP).toString())
    else
        stringResource(R.string.topup_bnb_description)
    MethodCard(
        title = stringResource(R.string.topup_bnb_title),
        subtitle = bnbSubtitle,
        badge = stringResource(R.string.topup_native),
        badgeColor = colors.warning,
        isSelected = state.method == TopupMethod.BNB,
        onClick = { onIntent(TopupIntent.SelectMethod(TopupMethod.BNB)) },
    )
    // The gas note shows only for PNODE and BNB; USDT and the extra tokens never show it.
    if (state.method == TopupMethod.PNODE || state.method == TopupMethod.BNB) {
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        Text(
            stringResource(R.string.topup_gas_prerequisite),
            style = PNRedesignTypography.hint,
            color = colors.warning,
        )
    }

    val contracts = state.contracts
    // Null contracts become an empty list, so no extra cards are drawn.
    val extraTokens = contracts?.extraTokens.orEmpty()

    // Additional configured tokens.
    extraTokens.forEach { token ->
        val method = TopupMethod(token.symbol)
        val price = token.priceUsd
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        MethodCard(
            title = token.symbol,
            subtitle = if (price != null && price > BigDecimal.ZERO) {
                stringResource(R.string.topup_generic_token_price, token.symbol, price.setScale(4, RoundingMode.HALF_UP).toString())
            } else {
                stringResource(R.string.topup_generic_token_description, token.symbol)
            },
            badge = stringResource(R.string.topup_ecosystem),
            badgeColor = colors.primaryCyan,
            isSelected = state.method == method,
            onClick = { onIntent(TopupIntent.SelectMethod(method)) },
        )
        if (state.method == method) {
            Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
            // The explorer link is built by appending the token's contract address to the token
            // path.
            ContractAddressRow(
                address = token.contract,
                explorerUrl = "https://bscscan.com/token/${token.contract}",
                label = "${token.symbol} Contract",
            )
        }
    }

    // Current balance
    if (state.currentBalanceUsd > BigDecimal.ZERO) {
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
        // Shown only when the balance is above zero, rounded half-up to two decimals, for example
        // 10.005 becomes 10.01.
        Text(
            stringResource(R.string.topup_current_balance, state.currentBalanceUsd.setScale(2, RoundingMode.HALF_UP).toString()),
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
        )
    }
}

// Card for picking a top-up method: a selected card shows a check icon, an unselected one its badge.
@Composable
private fun MethodCard(
    title: String,
    subtitle: String,
    badge: String,
    badgeColor: Color,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val strokes = LocalPNRedesignStrokes.current
    val colors = LocalPNRedesignColors.current
    // A selected card gets a 2dp cyan border and a cyan fill at 20% alpha, both in the block's
    // rounded shape. An unselected card adds nothing.
    val cardModifier = if (isSelected) {
        Modifier
            .border(2.dp, colors.primaryCyan, RoundedCornerShape(PNRedesignRadius.block))
            .background(colors.primaryCyan.copy(alpha = 0.2f), RoundedCornerShape(PNRedesignRadius.block))
    } else {
        Modifier
    }
    // clip comes before clickable, so the touch ripple stays inside the rounded corners. The
    // selection border and fill are chained on after both.
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(PNRedesignRadius.block))
            .clickable(onClick = onClick)
            .then(cardModifier),
        strokeBrush = if (isSelected) strokes.accent else strokes.basic,
    ) {
        Row(
            modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    title,
                    style = PNRedesignTypography.blockName,
                    color = if (isSelected) colors.primaryCyan else PNSemanticTheme.colors.textPrimary,
                    fontWeight = FontWeight.Bold,
                )
                Text(subtitle, style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
            }
            if (isSelected) {
                Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = "Top up",
                    tint = colors.primaryCyan,
                    modifier = Modifier.padding(horizontal = PNRedesignSpacing.gapXSmall).size(28.dp),
                )
            } else {
                // The badge pill is tinted with the badge colour at 12% alpha, and its text uses
                // the full colour, so each method's badge stays readable on its own tint.
                Box(
                    modifier = Modifier
                        .background(
                            badgeColor.copy(alpha = 0.12f),
                            RoundedCornerShape(8.dp),
                        )
                        .padding(horizontal = 8.dp, vertical = PNRedesignSpacing.gapXSmall),
                ) {
                    Text(
                        badge,
                        style = PNRedesignTypography.hint,
                        color = badgeColor,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

/**
 * Has two modes chosen by walletConnected: entering an address, or a summary of the connected
 * wallet and the payment. The binding hint and link at the bottom show in both modes.
 */
@Composable
private fun WalletStep(state: TopupState, onIntent: (TopupIntent) -> Unit) {
    val colors = LocalPNRedesignColors.current
    Text(stringResource(R.string.topup_connect_wallet_title), style = PNRedesignTypography.blockName)
    Spacer(Modifier.height(PNRedesignSpacing.gapSmall))

    // Every keystroke is sent to the view model as UpdateWalletAddress, and the field shows
    // walletAddressInput from state, so the text only changes when state does.
    if (!state.walletConnected) {
        PNRedesignTextField(
            value = state.walletAddressInput,
            onValueChange = { onIntent(TopupIntent.UpdateWalletAddress(it)) },
            label = stringResource(R.string.topup_wallet_address_label),
            placeholder = stringResource(R.string.topup_wallet_placeholder),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        Text(
            stringResource(R.string.topup_wallet_hint),
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary
        )
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))

        // Blank or whitespace-only input keeps the button disabled. Any further check of the
        // address happens when the view model handles ConnectWallet.
        PNRedesignButton(
            text = stringResource(R.string.topup_connect_wallet_button),
            onClick = { onIntent(TopupIntent.ConnectWallet) },
            modifier = Modifier.fillMaxWidth(),
            enabled = state.walletAddressInput.isNotBlank()
        )
    } else {
        // Shows state.walletAddress, the connected address, and not the raw walletAddressInput.
        PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = null,
                    tint = colors.success,
                    modifier = Modifier.size(24.dp)
                )
                Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
                Column {
                    Text(stringResource(R.string.topup_wallet_connected), style = PNRedesignTypography.hint, fontWeight = FontWeight.Bold)
                    Text(
                        text = state.walletAddress,
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.textSecondary,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }

        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))

        // Payment summary; a comma is accepted as decimal separator, unparsable input shows zero
        val amount = try {
            // For example, "12,5" parses as 12.5. "1,000.5" becomes "1.000.5", which throws, so
            // the summary shows 0. An empty input also throws and shows 0.
            BigDecimal(state.amountUsdInput.replace(',', '.'))
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
        // With no method selected the label is empty, so the network row would read " BEP-20".
        val methodLabel = state.method?.name ?: ""
        PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.topup_payment_summary),
                    style = PNRedesignTypography.hint,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
                // BNB uses its native-network label. Every other method, including the extra
                // tokens, shows its name followed by " BEP-20".
                val networkLabel = if (state.method == TopupMethod.BNB) {
                    stringResource(R.string.topup_bnb_native_label)
                } else {
                    "$methodLabel BEP-20"
                }
                DetailRow(stringResource(R.string.topup_method), networkLabel)
                // The first dollar sign is a literal and the second starts the template, so 12.50
                // is shown as "$12.50". BigDecimal keeps the scale the user typed.
                DetailRow(stringResource(R.string.topup_amount), "$$amount")
            }
        }
    }

    Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
    Text(
        stringResource(R.string.topup_wallet_bind_hint),
        style = PNRedesignTypography.hint,
        color = PNSemanticTheme.colors.textSecondary
    )
    // A text link and not a button. It sends the same OpenWalletBinding intent as the button on a
    // failed status step.
    Text(
        text = stringResource(R.string.topup_bind_wallet_button),
        style = PNRedesignTypography.hint,
        color = colors.primaryCyan,
        fontWeight = FontWeight.Medium,
        modifier = Modifier
            .padding(vertical = PNRedesignSpacing.gapXSmall)
            .clickable { onIntent(TopupIntent.OpenWalletBinding) }
    )
}

/**
 * Bottom action row, swapped per step, with weight-1 halves on the two-button steps.
 * A status step that has not reached a terminal state renders nothing.
 */
@Composable
private fun ActionButtons(
    state: TopupState,
    onIntent: (TopupIntent) -> Unit,
) {
    when (state.step) {
        // Next stays disabled until some method is selected.
        TopupStep.METHOD -> PNRedesignButton(
            text = stringResource(R.string.topup_next),
            onClick = { onIntent(TopupIntent.Next) },
            modifier = Modifier.fillMaxWidth(),
            enabled = state.method != null,
        )
        // Next is not gated on the amount here; the amount only reaches a check when the view
        // model handles Next.
        TopupStep.AMOUNT -> Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            verticalAlignment = Alignment.Top,
        ) {
            PNRedesignOutlinedButton(
                text = stringResource(R.string.topup_back),
                onClick = { onIntent(TopupIntent.Prev) },
                modifier = Modifier.weight(1f),
            )
            PNRedesignButton(
                text = stringResource(R.string.topup_next),
                onClick = { onIntent(TopupIntent.Next) },
                modifier = Modifier.weight(1f),
            )
        }
        TopupStep.WALLET -> Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            verticalAlignment = Alignment.Top,
        ) {
            PNRedesignOutlinedButton(
                text = stringResource(R.string.topup_back),
                onClick = { onIntent(TopupIntent.Prev) },
                modifier = Modifier.weight(1f),
            )
            // Pay is enabled only after a wallet is connected, which only happens through
            // ConnectWallet in WalletStep.
            PNRedesignButton(
                text = stringResource(R.string.topup_pay),
                onClick = { onIntent(TopupIntent.SubmitTopup) },
                modifier = Modifier.weight(1f),
                enabled = state.walletConnected,
            )
        }
        // Terminal: Done always closes the flow; a failure adds retry actions above it.
        TopupStep.STATUS -> {
            // Any other txStatus, such as one still in progress, leaves the action area empty.
            val terminal = state.txStatus == TopupStatus.SUCCESS ||
                state.txStatus == TopupStatus.FAILED
            if (terminal) {
                if (state.txStatus == TopupStatus.FAILED) {
                    // A failure flagged for wallet binding offers a "Bind wallet" action first.
                    if (state.errorAction == TopupErrorAction.BIND_WALLET) {
                        PNRedesignButton(
                            text = stringResource(R.string.topup_bind_wallet_button),
                            onClick = { onIntent(TopupIntent.OpenWalletBinding) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                    }
                    // Invoice present and not final gives "check again". No invoice, or a final
                    // invoice, gives "try again". Both labels send the same Retry intent, so the
                    // view model decides what a retry means.
                    val openInvoice = state.invoice != null && !state.invoiceFinal
                    val retryLabel = stringResource(
                        if (openInvoice) R.string.topup_check_again else R.string.topup_try_again,
                    )
                    // Next to "Bind wallet" the retry is the secondary, outlined action.
                    if (state.errorAction == TopupErrorAction.BIND_WALLET) {
                        PNRedesignOutlinedButton(
                            text = retryLabel,
                            onClick = { onIntent(TopupIntent.Retry) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    } else {
                        // Disabled while a submission is in flight, so a double tap can't
                        // start a second one.
                        PNRedesignButton(
                            text = retryLabel,
                            onClick = { onIntent(TopupIntent.Retry) },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !state.isSubmitting,
                        )
                    }
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                }
                // Shown for success and failure alike. It is the only way out of a terminal status
                // step apart from system back.
                PNRedesignOutlinedButton(
                    text = stringResource(R.string.topup_done),
                    onClick = { onIntent(TopupIntent.Dismiss) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

// Lays out a secondary label beside its emphasised value in one row.
@Composable
internal fun DetailRow(label: String, value: String) {
    // The label takes weight(1f), which pushes the value to the right edge and lets a long label
    // wrap instead of squeezing the value.
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = PNRedesignSpacing.gapXSmall),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
        )
        Text(
            text = value,
            style = PNRedesignTypography.hint,
            fontWeight = FontWeight.Medium,
        )
    }
}

// Invoice card: header, QR code, copyable amount and address rows, network, token contract and
// expiry details, and the wallet button.
@Composable
internal fun InvoiceCard(
    invoice: TopupInvoice,
    onIntent: (TopupIntent) -> Unit,
    showMessage: (String) -> Unit,
) {
    val clipboard = LocalClipboardManager.current
    // The method is upper-cased only for display; the copied amount below carries no token suffix.
    val token = invoice.method.uppercase()
    // toPlainString avoids scientific notation, for example an amount of 1E-7 becomes "0.0000001".
    // The same string is shown and copied.
    val amountStr = invoice.amountToken.toPlainString()
    // Both confirmation strings are resolved here because stringResource can only run in
    // composition, not inside the onCopy click lambdas.
    val copiedAddress = stringResource(R.string.topup_copied_address)
    val copiedAmount = stringResource(R.string.topup_copied_amount)
    PNRedesignBlock(Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.topup_invoice_title),
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(PNRedesignSpacing.gapSmall))

            // The QR code holds only the receiver address; the amount and payment URI are not part
            // of it.
            ScannableQrCode(
                content = invoice.receiverWallet,
                contentDescription = stringResource(R.string.topup_invoice_qr_description),
            )
            Spacer(Modifier.height(PNRedesignSpacing.gapSmall))

            // Token amount to send, with its own copy button.
            CopyValueRow(
                label = stringResource(R.string.topup_invoice_send_exactly),
                value = "$amountStr $token",
                copyLabel = stringResource(R.string.topup_copy_amount),
                onCopy = {
                    clipboard.setText(AnnotatedString(amountStr))
                    showMessage(copiedAmount)
                },
            )
            // Receiver wallet address, monospace, with its own copy button.
            CopyValueRow(
                label = stringResource(R.string.topup_invoice_to_address),
                value = invoice.receiverWallet,
                copyLabel = stringResource(R.string.topup_copy_address),
                onCopy = {
                    clipboard.setText(AnnotatedString(invoice.receiverWallet))
                    showMessage(copiedAddress)
                },
                monospace = true,
            )

            // The chain id is formatted into the network string resource.
            DetailRow(
                label = stringResource(R.string.topup_invoice_network),
                value = stringResource(R.string.topup_invoice_network_value, invoice.chainId),
            )
            // A blank or all-zero contract value stands for the native token rather than a contract.
            val contract = invoice.tokenContract
                .takeIf { it.isNotBlank() && it.removePrefix("0x").all { c -> c == '0' }.not() }
            // Shows the contract address as given, or the native-token label when the check above
            // rejected it.
            DetailRow(
                label = stringResource(R.string.topup_invoice_token_contract),
                value = contract ?: stringResource(R.string.topup_invoice_native_token),
            )
            // An expiry that cannot be parsed is shown as the raw string and does not break the
            // card.
            DetailRow(
                label = stringResource(R.string.topup_invoice_expires),
                value = formatExpiry(invoice.expiresAt),
            )

            Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
            Text(
                text = stringResource(R.string.topup_invoice_credit_note),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary,
            )

            // Offers to open the payment URI in a wallet app; hidden when the invoice has none.
            if (invoice.paymentUri.isNotBlank()) {
                Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
                // Sends OpenInWallet; the paymentUri itself is not passed with the intent.
                PNRedesignOutlinedButton(
                    text = stringResource(R.string.topup_open_in_wallet),
                    onClick = { onIntent(TopupIntent.OpenInWallet) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

// A labelled value with a copy button.
@Composable
private fun CopyValueRow(
    label: String,
    value: String,
    copyLabel: String,
    onCopy: () -> Unit,
    monospace: Boolean = false,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = PNRedesignSpacing.gapXSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = label,
                color = PNSemanticTheme.colors.textSecondary,
                style = PNRedesignTypography.hint,
            )
            // A null fontFamily keeps the family from the hint style, so only the address row
            // switches to monospace.
            Text(
                text = value,
                fontFamily = if (monospace) FontFamily.Monospace else null,
                fontWeight = FontWeight.Medium,
                style = PNRedesignTypography.hint,
            )
        }
        // The copy icon's content description is the copyLabel passed in, so screen readers
        // announce which value it copies.
        IconButton(onClick = onCopy) {
            Icon(
                imageVector = Icons.Outlined.ContentCopy,
                contentDescription = copyLabel,
                tint = LocalPNRedesignColors.current.primaryCyan,
            )
        }
    }
}

// Formats an ISO offset timestamp in the local zone; returns the input unchanged if it can't be parsed.
private fun formatExpiry(raw: String): String =
    runCatching {
        // Needs an offset, such as "Z" or "+02:00". Text without one throws, runCatching catches
        // it and the raw text is returned. Conversion uses the device's default zone, and the
        // short localized style uses the default locale, so the output changes with device
        // settings.
        OffsetDateTime.parse(raw)
            .atZoneSameInstant(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT))
    }.getOrDefault(raw)
