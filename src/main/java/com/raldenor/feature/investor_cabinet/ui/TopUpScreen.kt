/*
 * Drives a multi-step crypto top-up flow in Jetpack Compose: TopUpScreen collects TopUpViewModel
 * state and renders one of three private stateless steps, a loading spinner, or an "unavailable"
 * view. Data moves one way: state fields go down as parameters, and user actions go back up as
 * ViewModel method references such as selectToken, proceedToClaim, setTxHash, confirmClaim and
 * proceedToAddress. Which view appears depends only on the order of checks in the top-level when,
 * not on the step alone. Errors placed in state are shown as a short snackbar and then cleared
 * through clearError, so each message is consumed once.
 */
package com.raldenor.feature.investor_cabinet.ui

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.response.investor.TopupTokenConfig
import com.raldenor.feature.investor_cabinet.R
import com.raldenor.feature.investor_cabinet.TopUpStep
import com.raldenor.feature.investor_cabinet.TopUpViewModel

/**
 * Step 1 (select token + address) → Step 2 (claim tx) → Done.
 */
@Composable
fun TopUpScreen(
    viewModel: TopUpViewModel = hiltViewModel(),
    onBack: () -> Unit,
) {
    // collectAsStateWithLifecycle recomposes this screen on every new state and pauses collection
    // while the lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val semantic = PNSemanticTheme.colors
    // remember keeps one SnackbarHostState across recompositions, so the host and the effect below
    // share the same queue.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on state.error: a new message cancels any running effect and starts a fresh one. A
    // null key does nothing. clearError runs only after showSnackbar returns, so the error stays
    // in state while the snackbar is visible.
    LaunchedEffect(state.error) {
        state.error?.let {
            snackbarHostState.showSnackbar(it, duration = SnackbarDuration.Short)
            viewModel.clearError()
        }
    }

    PNRedesignScaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding).fillMaxSize()) {
            // The first matching branch wins. If isLoading is true and the address is empty, the
            // spinner shows. If the step is CLAIM but the address is empty, the unavailable view
            // shows instead of the claim form.
            when {
                state.isLoading -> {
                    PNRedesignLoadingIndicator(modifier = Modifier.align(Alignment.Center))
                }
                // An empty hotWalletAddress hides every step, DONE included, because this check
                // comes before the step checks.
                state.hotWalletAddress.isEmpty() -> {
                    // No deposit address available
                    Column(
                        modifier = Modifier.fillMaxSize().padding(PNRedesignSpacing.gapLarge),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Text(
                            stringResource(R.string.investor_topup_unavailable),
                            style = PNRedesignTypography.infoNote,
                            color = semantic.textSecondary,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(PNRedesignSpacing.gapMedium))
                        // Back here calls onBack directly and leaves the screen, since there is no
                        // earlier step to return to.
                        PNRedesignButton(
                            text = stringResource(R.string.investor_back),
                            onClick = onBack,
                            size = PNRedesignButtonSize.Sm,
                        )
                    }
                }
                // The credited amount and currency strings are passed through unchanged. Any
                // formatting has to happen before they reach state.
                state.step == TopUpStep.DONE -> {
                    DoneStep(state.creditedAmount, state.creditedCurrency, onBack = onBack)
                }
                // This step's back action is wired to viewModel.proceedToAddress rather than
                // onBack, so pressing back stays inside the top-up flow instead of leaving the
                // screen.
                state.step == TopUpStep.CLAIM -> {
                    ClaimStep(
                        txHashText = state.txHashText,
                        isClaiming = state.isClaiming,
                        isValid = state.isTxHashValid,
                        onTxHashChange = viewModel::setTxHash,
                        onConfirm = viewModel::confirmClaim,
                        onBack = { viewModel.proceedToAddress() },
                    )
                }
                else -> {
                    // Reached for any step value other than DONE or CLAIM, once loading is over
                    // and an address exists.
                    SelectAddressStep(
                        tokens = state.tokens,
                        selectedToken = state.selectedToken,
                        hotWalletAddress = state.hotWalletAddress,
                        onSelectToken = viewModel::selectToken,
                        onContinue = viewModel::proceedToClaim,
                        onBack = onBack,
                    )
                }
            }
        }
    }
}

/**
 * Stateless. The selected token and the address come from the caller, and every tap is reported
 * through callbacks. Nothing is stored locally except the scroll position.
 */
@Composable
private fun SelectAddressStep(
    tokens: List<TopupTokenConfig>,
    selectedToken: TopupTokenConfig?,
    hotWalletAddress: String,
    onSelectToken: (TopupTokenConfig) -> Unit,
    onContinue: () -> Unit,
    onBack: () -> Unit,
) {
    val semantic = PNSemanticTheme.colors
    // Read once per composition. Used only by the copy icon below.
    val clipboard = LocalClipboardManager.current

    // verticalScroll comes before padding, so the horizontal padding lies inside the scrolling
    // content and the scroll area spans the full width.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
    ) {
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))

        Text(
            stringResource(R.string.investor_topup_title),
            style = PNRedesignTypography.sectionTitle,
            color = semantic.textPrimary,
        )

        Text(
            stringResource(R.string.investor_topup_subtitle),
            style = PNRedesignTypography.infoNote,
            color = semantic.textSecondary,
        )

        // Token selector
        PNRedesignBlock {
            Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                Text(
                    stringResource(R.string.investor_topup_select_token),
                    style = PNRedesignTypography.label,
                    color = semantic.textSecondary,
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each token tile gets weight(1f), so N tokens split the row into N equal
                    // widths. An empty list renders an empty row with no tiles.
                    tokens.forEach { token ->
                        val isSelected = token.currency == selectedToken?.currency
                        // clip runs before background so the fill follows the 8.dp rounded
                        // corners. Padding comes after clickable, so the whole padded tile
                        // responds to taps.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (isSelected) semantic.accent else semantic.surface)
                                .border(
                                    width = if (isSelected) 2.dp else 1.dp,
                                    color = if (isSelected) semantic.accent else semantic.borderSubtle,
                                    shape = RoundedCornerShape(8.dp),
                                )
                                .clickable { onSelectToken(token) }
                                .padding(horizontal = 8.dp, vertical = 10.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The selected tile draws its label in the canvas color on the accent
                            // fill. An unselected tile uses primary text on the surface color.
                            Text(
                                token.currency,
                                style = PNRedesignTypography.label,
                                color = if (isSelected) semantic.canvas else semantic.textPrimary,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }

                // The minimum-amount hint appears only after a token is chosen. Inside the block,
                // the null check lets selectedToken be used directly.
                if (selectedToken != null) {
                    // Format arguments are passed in order: minAmount first, then currency. The
                    // string resource placeholders must follow that order.
                    Text(
                        stringResource(R.string.investor_topup_min_amount, selectedToken.minAmount, selectedToken.currency),
                        style = PNRedesignTypography.hint,
                        color = semantic.textMuted,
                    )
                }
            }
        }

        // Deposit address
        PNRedesignBlock {
            Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                Text(
                    stringResource(R.string.investor_topup_deposit_address),
                    style = PNRedesignTypography.label,
                    color = semantic.textSecondary,
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(semantic.inputBg)
                        .border(1.dp, semantic.inputBorder, RoundedCornerShape(8.dp))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the address all the width the icon does not use, so a long
                    // address wraps instead of pushing the copy icon off the row.
                    Text(
                        hotWalletAddress,
                        style = PNRedesignTypography.hint,
                        color = semantic.textPrimary,
                        fontFamily = PNFonts.mono,
                        modifier = Modifier.weight(1f),
                    )
                    // Tapping the icon puts the raw address on the clipboard as a plain
                    // AnnotatedString. This composable shows no confirmation of the copy.
                    Icon(
                        imageVector = Icons.Default.ContentCopy,
                        contentDescription = stringResource(R.string.investor_copy),
                        modifier = Modifier
                            .size(20.dp)
                            .clickable { clipboard.setText(AnnotatedString(hotWalletAddress)) },
                        tint = semantic.accent,
                    )
                }
                Text(
                    stringResource(R.string.investor_topup_network_hint),
                    style = PNRedesignTypography.hint,
                    color = semantic.textMuted,
                )
            }
        }

        // Warning
        PNRedesignBlock {
            Text(
                stringResource(R.string.investor_topup_warning),
                style = PNRedesignTypography.hint,
                color = semantic.warning,
            )
        }

        // Action buttons
        Row(
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            verticalAlignment = Alignment.Top,
        ) {
            // The two action buttons each take weight(1f), so they split the row into equal
            // halves.
            PNRedesignButton(
                text = stringResource(R.string.investor_back),
                onClick = onBack,
                modifier = Modifier.weight(1f),
                variant = PNRedesignButtonVariant.Secondary,
                size = PNRedesignButtonSize.Sm,
            )
            // onContinue is viewModel.proceedToClaim. Moving to the claim form is left to the
            // ViewModel.
            PNRedesignButton(
                text = stringResource(R.string.investor_topup_i_sent),
                onClick = onContinue,
                modifier = Modifier.weight(1f),
                size = PNRedesignButtonSize.Sm,
            )
        }

        Spacer(Modifier.height(PNRedesignSpacing.gapLarge))
    }
}

/**
 * Stateless. The field's text lives in the ViewModel, so every keystroke goes through
 * onTxHashChange and comes back as txHashText. Validity and in-flight status are also supplied by
 * the caller.
 */
@Composable
private fun ClaimStep(
    txHashText: String,
    isClaiming: Boolean,
    isValid: Boolean,
    onTxHashChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onBack: () -> Unit,
) {
    val semantic = PNSemanticTheme.colors

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
    ) {
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))

        Text(
            stringResource(R.string.investor_topup_confirm_title),
            style = PNRedesignTypography.sectionTitle,
            color = semantic.textPrimary,
        )

        Text(
            stringResource(R.string.investor_topup_confirm_subtitle),
            style = PNRedesignTypography.infoNote,
            color = semantic.textSecondary,
        )

        PNRedesignBlock {
            Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                Text(
                    stringResource(R.string.investor_tx_hash_label),
                    style = PNRedesignTypography.label,
                    color = semantic.textSecondary,
                )

                // copy keeps the infoNote size and weight but swaps in the monospace family and
                // primary color for the hash input.
                val inputTextStyle = PNRedesignTypography.infoNote.copy(
                    fontFamily = PNFonts.mono,
                    color = semantic.textPrimary,
                )

                // The error border shows only for non-empty invalid input, so an empty field is
                // not flagged. For example, "" gives inputBorder, and "0x12" with isValid false
                // gives error.
                val borderColor = when {
                    txHashText.isNotEmpty() && !isValid -> semantic.error
                    else -> semantic.inputBorder
                }

                // A controlled field: value always comes from txHashText. If setTxHash does not
                // store the new text, typing appears to have no effect.
                BasicTextField(
                    value = txHashText,
                    onValueChange = onTxHashChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(semantic.inputBg)
                        .border(1.dp, borderColor, RoundedCornerShape(8.dp))
                        .padding(horizontal = 12.dp, vertical = 12.dp),
                    textStyle = inputTextStyle,
                    cursorBrush = SolidColor(semantic.accent),
                    singleLine = true,
                    decorationBox = { innerTextField ->
                        Box {
                            // Placeholder while the field is empty
                            if (txHashText.isEmpty()) {
                                // The placeholder is drawn in the same Box underneath the inner
                                // text field and disappears once the first character is entered.
                                Text(
                                    "0x…",
                                    style = PNRedesignTypography.infoNote,
                                    color = semantic.textMuted,
                                )
                            }
                            // Compose requires decorationBox to call innerTextField exactly once.
                            // Leaving it out would remove the editable text itself.
                            innerTextField()
                        }
                    },
                )

                // Uses the same condition as the border color, so the red border and this message
                // always appear together.
                if (txHashText.isNotEmpty() && !isValid) {
                    Text(
                        stringResource(R.string.investor_error_invalid_tx),
                        style = PNRedesignTypography.hint,
                        color = semantic.error,
                    )
                }
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            verticalAlignment = Alignment.Top,
        ) {
            PNRedesignButton(
                text = stringResource(R.string.investor_back),
                onClick = onBack,
                modifier = Modifier.weight(1f),
                variant = PNRedesignButtonVariant.Secondary,
                size = PNRedesignButtonSize.Sm,
            )
            // The label switches to the confirming text while a claim is running.
            PNRedesignButton(
                text = stringResource(
                    if (isClaiming) R.string.investor_confirming_tx
                    else R.string.investor_topup_verify
                ),
                onClick = onConfirm,
                enabled = isValid && !isClaiming,
                modifier = Modifier.weight(1f),
                size = PNRedesignButtonSize.Sm,
            )
        }

        Spacer(Modifier.height(PNRedesignSpacing.gapLarge))
    }
}

/**
 * Shows the credited result. Its only action hands control back through onBack.
 */
@Composable
private fun DoneStep(
    creditedAmount: String,
    currency: String,
    onBack: () -> Unit,
) {
    val semantic = PNSemanticTheme.colors

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(PNRedesignSpacing.gapLarge),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The 56.dp check icon is tinted with the success color to mark the completed top-up.
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = "Success",
            modifier = Modifier.size(56.dp),
            tint = semantic.success,
        )

        Spacer(Modifier.height(PNRedesignSpacing.gapMedium))

        Text(
            stringResource(R.string.investor_topup_success),
            style = PNRedesignTypography.sectionTitle,
            color = semantic.textPrimary,
            textAlign = TextAlign.Center,
        )

        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))

        // Format arguments are passed in order: amount first, then currency. Both are shown
        // exactly as received from state.
        Text(
            stringResource(R.string.investor_topup_credited, creditedAmount, currency),
            style = PNRedesignTypography.infoNote,
            color = semantic.success,
            textAlign = TextAlign.Center,
        )

        Spacer(Modifier.height(PNRedesignSpacing.gapLarge))

        // Done calls onBack and leaves the screen. Nothing here resets the ViewModel's step.
        PNRedesignButton(
            text = stringResource(R.string.investor_done),
            onClick = onBack,
        )
    }
}
