/*
 * Shows the user's linked wallet: a balance or credits summary, an address card with copy and
 * block-explorer links, pending rewards, recent transactions and status notices, plus the
 * withdrawal verification dialog and the wallet connect sheet. When opened for a MemGuard
 * purchase, it hands off entirely to MemGuardWalletSignRoute and returns before any view model is
 * obtained. Otherwise one ProfileViewModel supplies a single state object, and every button
 * becomes a ProfileIntent passed to onIntent, so the screen keeps no state of its own. Which
 * blocks appear is decided by three values: hasWallet (a non-blank effective address),
 * hasWalletData (server wallet info with a non-blank address) and isLoadingWallet. One-shot
 * effects from the view model are collected, but only the clipboard paste request is acted on.
 */
package com.raldenor.feature.profile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.profile.component.WalletConnectSheet
import com.raldenor.feature.profile.walletdetail.MemGuardWalletSignRoute
import java.math.BigDecimal

@Composable
fun WalletDetailScreen(
    onNavigateBack: () -> Unit,
    onNavigateToSupport: () -> Unit,
    forMemGuardPurchase: Boolean,
    onNavigateToWalletChange: () -> Unit,
    onNavigateToSignIn: () -> Unit
) {
    // The early return means nothing below runs for this flag, so this call never reaches
    // hiltViewModel, the effect collector or any of the wallet blocks.
    if (forMemGuardPurchase) {
        MemGuardWalletSignRoute(
            onNavigateBack = onNavigateBack,
            onNavigateToWalletChange = onNavigateToWalletChange,
            onNavigateToSignIn = onNavigateToSignIn
        )
        return
    }
    val viewModel: ProfileViewModel = hiltViewModel()
    // The State object is kept as well as the delegated value because
    // WalletDetailScreenItemContent takes the State itself. `state` below reads the same value.
    // Collection pauses while the lifecycle is below STARTED.
    val stateDelegate = viewModel.state.collectAsStateWithLifecycle()
    val state by stateDelegate
    val semantic = PNSemanticTheme.colors
    val isDarkTheme = isSystemInDarkTheme()
    // Both are captured during composition because the click lambdas and the effect collector run
    // outside it, where CompositionLocals cannot be read.
    val clipboardManager = LocalClipboardManager.current
    val uriHandler = LocalUriHandler.current

    val textPrimary = semantic.textPrimary
    val textSecondary = semantic.textSecondary
    val accentColor = semantic.accent
    val positiveColor = semantic.success
    val negativeColor = semantic.error

    // Both wallet flags treat null and blank alike. For example, a saved address with walletInfo
    // null gives hasWallet true and hasWalletData false, which hides the server-data items and
    // shows the unregistered warning further down.
    val walletAddr = state.getEffectiveWalletAddress()
    val hasWallet = !walletAddr.isNullOrBlank()
    val hasWalletData = !state.walletInfo?.address.isNullOrBlank()

    // A value the BigDecimal constructor rejects is caught by runCatching and becomes null instead
    // of throwing, as does a null source. So "12.50" gives 12.50, while non-numeric text gives
    // null and the displays get no credits figure.
    val creditsBalance: BigDecimal? = state.creditsPnodeBalance?.let { runCatching { BigDecimal(it) }.getOrNull() }

    BackHandler(enabled = false) { onNavigateBack() }

    // Keyed on Unit, so one collector lives for as long as this screen stays in composition. Only
    // the clipboard paste request does anything on this screen.
    LaunchedEffect(Unit) {
        // collect suspends for as long as the effect runs. Effects other than the paste request
        // fall into the else branch and are ignored here, so a new effect meant for this screen
        // needs its own branch. When the clipboard holds no text, getText returns null and onPaste
        // is not called.
        viewModel.effects.collect { effect ->
            when (effect) {
                is ProfileEffect.RequestClipboardPaste -> {
                    // The paste button of the wallet sheet asks for the clipboard text here.
                    clipboardManager.getText()?.text?.let(effect.onPaste)
                }
                else -> Unit
            }
        }
    }

    // Shown whenever the state flag is set. The code text, both spinners, the sent flag and the
    // error all come from the view model, and closing the dialog only sends DismissWithdrawalKyc,
    // so the view model must clear withdrawalKycRequired for the dialog to go away.
    if (state.withdrawalKycRequired) {
        WithdrawalKycDialog(
            amount = state.withdrawalKycAmount,
            code = state.withdrawalKycCode,
            isSendingCode = state.isWithdrawalKycSendingCode,
            isConfirming = state.isWithdrawalKycConfirming,
            codeSent = state.withdrawalKycCodeSent,
            error = state.withdrawalKycError,
            onCodeChange = { viewModel.onIntent(ProfileIntent.UpdateWithdrawalKycCode(it)) },
            onSendCode = { viewModel.onIntent(ProfileIntent.SendWithdrawalVerificationCode) },
            onConfirm = { viewModel.onIntent(ProfileIntent.ConfirmWithdrawalWithKyc) },
            onDismiss = { viewModel.onIntent(ProfileIntent.DismissWithdrawalKyc) }
        )
    }

    // Always composed; whether it is open comes from its first argument. The arguments are
    // positional, so they must follow WalletConnectSheet's parameter order exactly. Two values of
    // the same type passed in swapped order would still compile, with no error.
    WalletConnectSheet(
        state.showWalletConnectSheet,
        state.walletAddressInput,
        state.walletSignatureInput,
        state.walletChallengeMessage,
        state.walletChallengePurpose,
        state.walletChallengeExpiresAt,
        state.walletAddressError,
        state.walletSignatureError,
        state.isSavingWalletAddress,
        hasWallet,
        { viewModel.onIntent(ProfileIntent.UpdateWalletAddressInput(it)) },
        { viewModel.onIntent(ProfileIntent.UpdateWalletSignatureInput(it)) },
        { viewModel.onIntent(ProfileIntent.PasteWalletAddress) },
        { viewModel.onIntent(ProfileIntent.SaveWalletAddress) },
        { viewModel.onIntent(ProfileIntent.DisconnectWallet) },
        { viewModel.onIntent(ProfileIntent.HideWalletConnectSheet) }
    )

    // The Change action in the top bar leaves the screen through onNavigateToWalletChange. The
    // Connect and Edit buttons inside the list instead open the connect sheet.
    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = stringResource(R.string.wallet_details_title),
                onBackClick = onNavigateBack,
                actions = {
                    TextButton(onClick = onNavigateToWalletChange) {
                        Text(stringResource(R.string.profile_change), color = PNSemanticTheme.colors.accent)
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding.sanitizedPaddingValues()),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The summary card comes first. The when below picks its main content, then the
            // connected badge and the loading row are added under it depending on hasWallet and
            // isLoadingWallet.
            item {
                PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = stringResource(R.string.profile_card_wallet),
                            style = PNRedesignTypography.blockName,
                            fontWeight = FontWeight.Bold,
                            color = textPrimary
                        )

                        // savedText is the same effective address as walletAddr but without the
                        // blank check. balance is pulled out of walletInfo so the first branch can
                        // test it for null and sign.
                        val linkedData = state.walletInfo
                        val savedText = state.getEffectiveWalletAddress()
                        val balance = linkedData?.balance

                        // Branches are tried in order, so a positive server balance wins.
                        // walletInfo with balance 5 shows WalletBalanceDisplay. walletInfo with
                        // balance 0 or null shows CreditsBreakdownDisplay. No walletInfo but an
                        // effective address shows only the accented title, and neither shows the
                        // not-set-up note. A blank but non-null address still takes the third
                        // branch.
                        when {
                            // The currency label is fixed. The exchange rate is passed through as
                            // is, so it stays null until tokenPrice is present.
                            linkedData != null && balance != null && balance > BigDecimal.ZERO -> {
                                WalletBalanceDisplay(
                                    balance = balance,
                                    pendingRewards = linkedData.pendingRewards,
                                    credits = creditsBalance,
                                    displayCurrency = "PNODE",
                                    exchangeRate = state.tokenPrice?.priceUsd,
                                    onNavigateToSupport = onNavigateToSupport,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                            // Reached only when walletInfo exists but its balance is null, zero or
                            // negative. Only pending rewards and the parsed credits are shown, and
                            // credits may be null.
                            linkedData != null -> {
                                CreditsBreakdownDisplay(
                                    pendingRewards = linkedData.pendingRewards,
                                    credits = creditsBalance,
                                    displayCurrency = "PNODE",
                                    exchangeRate = state.tokenPrice?.priceUsd,
                                    accentColor = accentColor,
                                    textSecondary = textSecondary,
                                    onNavigateToSupport = onNavigateToSupport,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                            savedText != null -> {
                                Column(
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    Text(
                                        text = stringResource(R.string.profile_card_wallet),
                                        style = PNRedesignTypography.sectionTitle,
                                        fontWeight = FontWeight.ExtraBold,
                                        color = accentColor
                                    )
                                }
                            }
                            else -> {
                                Column(
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.spacedBy(12.dp)
                                ) {
                                    Text(
                                        text = stringResource(R.string.profile_card_wallet),
                                        style = PNRedesignTypography.blockName,
                                        fontWeight = FontWeight.Bold,
                                        color = textPrimary
                                    )
                                    Text(
                                        text = stringResource(R.string.wallet_not_setup),
                                        style = PNRedesignTypography.infoNote,
                                        color = textSecondary
                                    )
                                }
                            }
                        }

                        // The connected badge follows hasWallet, not hasWalletData, so it also
                        // appears for an address the server returned no data for.
                        if (hasWallet) {
                            Spacer(modifier = Modifier.height(4.dp))
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(accentColor.copy(alpha = 0.1f))
                                    .border(1.dp, accentColor.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                                    .padding(12.dp)
                            ) {
                                Column(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.spacedBy(12.dp)
                                ) {
                                    Text(
                                        text = stringResource(R.string.wallet_connected),
                                        style = PNRedesignTypography.infoNote,
                                        color = accentColor,
                                        fontWeight = FontWeight.Bold
                                    )
                                    // The refresh button appears only for an address without
                                    // server data and is hidden while isLoadingWallet is set, so a
                                    // second LoadWalletData can't be sent from here during a load.
                                    if (!hasWalletData && !state.isLoadingWallet) {
                                        TextButton(
                                            onClick = { viewModel.onIntent(ProfileIntent.LoadWalletData) },
                                            modifier = Modifier.fillMaxWidth().height(44.dp).padding(0.dp)
                                        ) {
                                            Text(stringResource(R.string.profile_refresh), color = accentColor)
                                        }
                                    }
                                }
                            }
                        }

                        // The loading row is added below the card's content rather than replacing
                        // it, so a balance already shown stays visible during a reload.
                        if (state.isLoadingWallet) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center,
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(16.dp),
                                    strokeWidth = 2.dp,
                                    color = accentColor
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(
                                    text = stringResource(R.string.profile_wallet_loading),
                                    style = PNRedesignTypography.label,
                                    color = textSecondary
                                )
                            }
                        }
                    }
                }
            }

            // This button opens the explorer's home page, not the address page. The
            // address-specific link is in the address card further down. Like the other wallet
            // blocks, it is hidden during a load.
            if (hasWallet && !state.isLoadingWallet) {
                item {
                    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.padding(12.dp)
                        ) {
                            Button(
                                onClick = { uriHandler.openUri("https://mempool.space") },
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = semantic.accent,
                                    contentColor = semantic.canvas
                                )
                            ) {
                                Icon(Icons.Default.AccountBalanceWallet, "View wallet", modifier = Modifier.size(16.dp))
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(stringResource(R.string.profile_view_on_explorer))
                            }
                            // The weighted spacer takes the remaining width, which keeps the
                            // button at the start of the row.
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }

            item {
                // Without an address this shows the empty state with its Connect button. With server
                // wallet data it shows the balance card with its Edit button, otherwise the
                // saved-reference notice. Both buttons open the wallet connect sheet.
                WalletDetailScreenItemContent(
                    isDarkTheme, textPrimary, textSecondary, accentColor, viewModel, hasWallet, hasWalletData,
                    creditsBalance, stateDelegate, semantic, onNavigateToSupport,
                )
            }

            // Copied into a local val so the isNullOrBlank check smart-casts it to String for the
            // Text below. The banner shows only when server data exists, the error is non-blank
            // and no load is running.
            val error = state.walletError
            if (hasWalletData && !error.isNullOrBlank() && !state.isLoadingWallet) {
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(negativeColor.copy(alpha = 0.1f))
                            .padding(12.dp)
                    ) {
                        Text(
                            text = error,
                            style = PNRedesignTypography.infoNote,
                            color = negativeColor
                        )
                    }
                }
            }

            // hasWalletData already means walletInfo has an address, but the compiler can't see
            // that. Reading it into a local lets the null check smart-cast.
            if (hasWalletData) {
                val wallet = state.walletInfo
                // Rewards of zero or less add no item. BigDecimal comparison ignores scale, so
                // 0.00 shows nothing, while 0.01 shows a plus sign followed by the formatted
                // amount.
                if (wallet != null && wallet.pendingRewards > BigDecimal.ZERO) {
                    item {
                        PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    imageVector = Icons.Default.TrendingUp,
                                    contentDescription = "Rewards",
                                    tint = PNSemanticTheme.colors.accent,
                                    modifier = Modifier.size(20.dp)
                                )
                                Spacer(modifier = Modifier.width(12.dp))
                                Column {
                                    Text(
                                        text = stringResource(R.string.wallet_pending_rewards),
                                        style = PNRedesignTypography.label,
                                        color = textSecondary
                                    )
                                    Text(
                                        text = "+${wallet.getFormattedPending()}",
                                        style = PNRedesignTypography.blockName,
                                        fontWeight = FontWeight.Bold,
                                        color = PNSemanticTheme.colors.accent
                                    )
                                }
                            }
                        }
                    }
                }
            }

            if (hasWallet) {
                // hasWallet already guarantees walletAddr is non-null and non-blank, so the empty
                // fallback only satisfies the type. Both the copy action and the explorer link
                // capture this value.
                val walletAddress = walletAddr ?: ""
                item {
                    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp)
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Icon(
                                    Icons.Default.AccountBalanceWallet,
                                    contentDescription = "Wallet",
                                    tint = PNSemanticTheme.colors.accent,
                                    modifier = Modifier.size(18.dp)
                                )
                                Text(
                                    text = stringResource(R.string.profile_wallet_address),
                                    style = PNRedesignTypography.blockName,
                                    fontWeight = FontWeight.SemiBold,
                                    color = textPrimary
                                )
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(
                                        if (isDarkTheme) PNSemanticTheme.colors.inputBg
                                        else PNSemanticTheme.colors.elevated
                                    )
                                    .padding(12.dp)
                            ) {
                                // Long addresses wrap to at most three lines and are then cut with
                                // an ellipsis. Copy still takes the full value.
                                Text(
                                    text = walletAddress,
                                    style = PNRedesignTypography.label,
                                    color = textPrimary,
                                    maxLines = 3,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            // Each link takes half the row through weight(1f), with 16dp between
                            // them.
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(16.dp),
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                LinkButton(
                                    onClick = { clipboardManager.setText(AnnotatedString(walletAddress)) },
                                    text = stringResource(R.string.common_copy),
                                    modifier = Modifier.weight(1f)
                                )
                                LinkButton(
                                    onClick = { uriHandler.openUri("https://mempool.space/address/$walletAddress") },
                                    text = stringResource(R.string.profile_view_on_explorer),
                                    modifier = Modifier.weight(1f)
                                )
                            }
                        }
                    }
                }
            }

            // Shown for an address the server returned no data for, once no load is running. It
            // never appears together with the error banner, rewards, transaction list or empty
            // notice, because those all need hasWalletData.
            if (hasWallet && !hasWalletData && !state.isLoadingWallet) {
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(textSecondary.copy(alpha = 0.1f))
                            .padding(12.dp)
                    ) {
                        Text(
                            text = stringResource(R.string.wallet_unregistered_warning),
                            style = PNRedesignTypography.infoNote,
                            color = textSecondary
                        )
                    }
                }
            }

            // Unlike the empty notice below, this does not check isLoadingWallet, so a list that
            // is already loaded stays visible while a reload runs.
            if (hasWalletData && state.recentTransactions.isNotEmpty()) {
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ReceiptLong,
                            contentDescription = "Transactions",
                            modifier = Modifier.size(18.dp),
                            tint = textPrimary
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = stringResource(R.string.profile_recent_transactions),
                            style = PNRedesignTypography.blockName,
                            fontWeight = FontWeight.SemiBold,
                            color = textPrimary
                        )
                    }
                }
                // One row per transaction, in list order. No key is given, so rows are identified
                // by their position. Each row's explorer link is built from that transaction's own
                // hash.
                items(state.recentTransactions) { tx ->
                    RecentTransactionItem(
                        txid = tx.txHash,
                        timestamp = tx.timestamp,
                        amount = tx.amount,
                        isReceive = tx.isIncoming,
                        destination = tx.description,
                        isDarkTheme = isDarkTheme,
                        textPrimary = textPrimary,
                        textSecondary = textSecondary,
                        positive = positiveColor,
                        negative = negativeColor,
                        onViewOnExplorer = { uriHandler.openUri("https://mempool.space/tx/${tx.txHash}") }
                    )
                }
            }

            // Together with the list above, this shows either the list or the empty notice while
            // no load is running. During a load with an empty list, neither appears, and only the
            // loading row in the summary card remains.
            if (hasWalletData && state.recentTransactions.isEmpty() && !state.isLoadingWallet) {
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(textSecondary.copy(alpha = 0.1f))
                            .padding(12.dp)
                    ) {
                        Text(
                            text = stringResource(R.string.wallet_no_transactions_info),
                            style = PNRedesignTypography.infoNote,
                            color = textSecondary
                        )
                    }
                }
            }
        }
    }
}

/** Card telling the user that a reference wallet address is saved. */
@Composable
internal fun ReferenceWalletNoticeCard(textPrimary: Color, textSecondary: Color) {
    // Takes only the two text colors. The title and description come from fixed string resources,
    // so the card shows no address and offers no actions.
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.AccountBalanceWallet,
                    contentDescription = "Wallet",
                    tint = PNSemanticTheme.colors.accent
                )
                Text(
                    text = stringResource(R.string.wallet_reference_saved_title),
                    style = PNRedesignTypography.blockName,
                    fontWeight = FontWeight.Bold,
                    color = textPrimary
                )
            }
            Text(
                text = stringResource(R.string.wallet_reference_saved_description),
                style = PNRedesignTypography.infoNote,
                color = textSecondary
            )
        }
    }
}

/**
 * Collects a six-character verification code for a withdrawal. The message includes the amount
 * only when that string is non-blank. Until codeSent, a send button is shown that is disabled and
 * carries a spinner while isSendingCode; after that, a sent notice replaces it. Confirm is enabled
 * only at exactly six characters and not while isConfirming. Tapping outside, pressing back and
 * pressing Cancel all call onDismiss.
 */
@Composable
fun WithdrawalKycDialog(
    amount: String,
    code: String,
    isSendingCode: Boolean,
    isConfirming: Boolean,
    codeSent: Boolean,
    error: String?,
    onCodeChange: (String) -> Unit,
    onSendCode: () -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    val colors = PNSemanticTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = stringResource(R.string.withdrawal_kyc_title),
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.Bold,
                color = colors.textPrimary
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    text = if (amount.isNotBlank()) {
                        stringResource(R.string.withdrawal_kyc_message_with_amount, amount)
                    } else {
                        stringResource(R.string.withdrawal_kyc_message)
                    },
                    style = PNRedesignTypography.infoNote,
                    color = colors.textSecondary
                )
                // Once codeSent is true the send button is gone, so another code can be requested
                // from this dialog only if the caller sets codeSent back to false.
                if (!codeSent) {
                    Button(
                        onClick = onSendCode,
                        enabled = !isSendingCode,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.accent,
                            contentColor = colors.canvas
                        )
                    ) {
                        if (isSendingCode) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = 2.dp,
                                color = colors.canvas
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                        Text(stringResource(R.string.withdrawal_kyc_send_code))
                    }
                } else {
                    Text(
                        text = stringResource(R.string.withdrawal_kyc_code_sent),
                        style = PNRedesignTypography.infoNote,
                        color = colors.success
                    )
                }
                // The field shows the caller's code, so a typed character appears only after
                // onCodeChange updates state and the dialog recomposes. Edits that would go past
                // six characters are dropped whole, not cut short. With "12345" entered, pasting
                // "678" leaves "12345". Only the length is checked here; the keyboard type only
                // chooses which soft keyboard is offered.
                OutlinedTextField(
                    value = code,
                    onValueChange = { if (it.length <= 6) onCodeChange(it) },
                    label = { Text(stringResource(R.string.withdrawal_kyc_code_label)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = colors.textPrimary,
                        unfocusedTextColor = colors.textPrimary,
                        cursorColor = colors.accent,
                        focusedBorderColor = colors.accent,
                        unfocusedBorderColor = colors.textMuted
                    )
                )
                // Null and blank errors are both hidden, so an empty string clears the message
                // just as null does.
                if (!error.isNullOrBlank()) {
                    Text(
                        text = error,
                        style = PNRedesignTypography.hint,
                        color = colors.error
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onConfirm,
                enabled = code.length == 6 && !isConfirming,
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.accent,
                    contentColor = colors.canvas,
                    disabledContainerColor = colors.textMuted
                )
            ) {
                // While confirming, the spinner replaces the label and the enabled check above
                // also turns the button off, so confirm can't be pressed again until isConfirming
                // goes back to false.
                if (isConfirming) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                        color = colors.canvas
                    )
                } else {
                    Text(stringResource(R.string.withdrawal_kyc_confirm))
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.common_cancel), color = colors.textSecondary)
            }
        },
        containerColor = colors.canvas
    )
}
