/*
 * Renders the receipt for one transfer from a view model's UI state, loading it by id when the
 * screen opens and offering share and save-as-PNG actions in the top bar. The state is checked in
 * a fixed order: loading first, then error, then a present transfer. The receipt content works out
 * the direction from the transfer, which sets the amount's sign and colour, then lays out the
 * fields as label/value rows. A helper turns the fee rate string into a percentage for the fee
 * row's label.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.icon.PNIcons
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.network.api.TransferDetailResponse
import java.util.Locale

@Composable
internal fun TransferReceiptScreen(
    transferId: Long,
    onBack: () -> Unit,
    viewModel: TransferReceiptViewModel = hiltViewModel(),
) {
    // Collected with lifecycle awareness, so state updates are only gathered while the screen is
    // at least started; each new state recomposes the branches below.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val colors = LocalPNRedesignColors.current

    // Keyed on transferId, so the load runs once when the screen enters composition and again only
    // if a different id is passed, not on every recomposition.
    LaunchedEffect(transferId) {
        viewModel.loadTransfer(transferId)
    }

    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = stringResource(R.string.transfer_receipt_title),
                onBackClick = onBack,
                actions = {
                    if (uiState.isSharing) {
                        PNRedesignLoadingIndicator(
                            modifier = Modifier.size(PNRedesignSpacing.gapMedium),
                        )
                    } else {
                        // Sharing and PNG export are delegated wholly to the view model; the
                        // screen only reacts to the isSharing flag it exposes.
                        IconButton(onClick = { viewModel.shareReceipt() }) {
                            Icon(
                                imageVector = PNIcons.ShareNetwork,
                                contentDescription = stringResource(R.string.transfer_receipt_share),
                                tint = colors.primaryCyan,
                                modifier = Modifier.size(PNRedesignSpacing.gapMedium),
                            )
                        }
                        IconButton(onClick = { viewModel.saveAsPng() }) {
                            Icon(
                                imageVector = PNIcons.Picture,
                                contentDescription = stringResource(R.string.transfer_receipt_save_png),
                                tint = colors.primaryCyan,
                                modifier = Modifier.size(PNRedesignSpacing.gapMedium),
                            )
                        }
                    }
                },
            )
        },
        content = { padding ->
            if (uiState.isLoading) {
                // Loading is tested before error, so a reload shows the spinner even if an error
                // or an earlier transfer is still in the state.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                    contentAlignment = Alignment.Center,
                ) {
                    PNRedesignLoadingIndicator()
                }
            } else if (uiState.error != null) {
                // Reached only when not loading and an error message is present; it shows the
                // message with a retry action.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    ) {
                        Text(
                            text = uiState.error ?: stringResource(R.string.transfer_receipt_failed_to_load),
                            style = PNRedesignTypography.infoNote,
                            color = colors.error,
                        )
                        // Retry calls the same load with the same id directly, without restarting
                        // the LaunchedEffect above.
                        TextButton(onClick = { viewModel.loadTransfer(transferId) }) {
                            Text(
                                text = stringResource(R.string.retry),
                                style = PNRedesignTypography.label,
                                color = colors.primaryCyan,
                            )
                        }
                    }
                }
            } else {
                // If the state is neither loading nor in error and holds no transfer, the content
                // area is left blank.
                uiState.transfer?.let { transfer ->
                    TransferReceiptContent(
                        transfer = transfer,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(padding),
                    )
                }
            }
        },
    )
}

@Composable
private fun TransferReceiptContent(
    transfer: TransferDetailResponse,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPNRedesignColors.current
    // Only the exact lowercase string "sent" counts as outgoing; any other direction value,
    // including unexpected ones, is shown as received.
    val isSent = transfer.direction == "sent"
    val directionLabel = if (isSent) {
        stringResource(R.string.transfer_receipt_sent)
    } else {
        stringResource(R.string.transfer_receipt_received)
    }
    // Outgoing amounts use the Unicode minus sign rather than a hyphen, so the sign matches the
    // width of the plus sign.
    val amountSign = if (isSent) "\u2212" else "+"
    val amountColor = if (isSent) colors.error else colors.primaryCyan

    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(PNRedesignSpacing.gapSmall),
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
        horizontalAlignment = Alignment.Start,
    ) {
        PNRedesignBlock {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = directionLabel,
                    style = PNRedesignTypography.infoNote,
                    color = colors.textNote,
                )
                // Headline amount, for example a sent transfer with grossAmount "10.5" and
                // assetType "ABC" shows "−10.5 ABC" in the error colour.
                Text(
                    text = "$amountSign${transfer.grossAmount} ${transfer.assetType}",
                    style = PNRedesignTypography.sectionTitle,
                    color = amountColor,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        PNRedesignBlock {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                horizontalAlignment = Alignment.Start,
            ) {
                // The transfer id is shown with a leading "#".
                ReceiptDetailRow(
                    label = stringResource(R.string.transfer_receipt_tx_id),
                    value = "#${transfer.id}",
                    colors = colors,
                )

                ReceiptDetailRow(
                    label = stringResource(R.string.transfer_receipt_asset),
                    value = transfer.assetType,
                    colors = colors,
                )

                HorizontalDivider(thickness = 1.dp, color = colors.blockFill)

                ReceiptDetailRow(
                    label = stringResource(R.string.transfer_receipt_amount),
                    value = "${transfer.grossAmount} ${transfer.assetType}",
                    colors = colors,
                )

                // The fee label resource takes the formatted percentage as its format argument, so
                // a feeRate of "0.25" puts "25" into the label.
                ReceiptDetailRow(
                    label = stringResource(R.string.transfer_receipt_fee, formatFeeRate(transfer.feeRate)),
                    value = "${transfer.feeAmount} ${transfer.assetType}",
                    colors = colors,
                )

                // The net amount reuses the headline colour, so it reads as outgoing or incoming
                // in the same way as the top amount.
                ReceiptDetailRow(
                    label = stringResource(R.string.transfer_receipt_net_received),
                    value = "${transfer.netAmount} ${transfer.assetType}",
                    colors = colors,
                    valueColor = amountColor,
                )

                HorizontalDivider(thickness = 1.dp, color = colors.blockFill)

                ReceiptDetailRow(
                    label = stringResource(R.string.transfer_receipt_from),
                    value = transfer.fromDisplay,
                    colors = colors,
                )

                ReceiptDetailRow(
                    label = stringResource(R.string.transfer_receipt_to),
                    value = transfer.toDisplay,
                    colors = colors,
                )

                HorizontalDivider(thickness = 1.dp, color = colors.blockFill)

                // take(19) keeps the date and seconds-precision time of an ISO-8601 style
                // timestamp, dropping any fraction and zone, and the "T" separator becomes a
                // space; shorter strings are kept whole.
                ReceiptDetailRow(
                    label = stringResource(R.string.transfer_receipt_date),
                    value = transfer.createdAt.take(19).replace("T", " "),
                    colors = colors,
                )
            }
        }
    }
}

/**
 * One receipt line, with the label pushed to the start and the value to the end by SpaceBetween;
 * the value colour defaults to the passed scheme's primary text colour.
 */
@Composable
private fun ReceiptDetailRow(
    label: String,
    value: String,
    colors: PNRedesignColorScheme,
    valueColor: Color = colors.textPrimary,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            style = PNRedesignTypography.hint,
            color = colors.textNote,
        )
        Text(
            text = value,
            style = PNRedesignTypography.blockName,
            color = valueColor,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Turns a fractional rate string into a percentage string. "0.25" becomes 25.0 and is printed as
 * "25", while "0.125" becomes 12.5 and is printed as "12.50" with two decimals.
 */
private fun formatFeeRate(feeRate: String): String {
    return try {
        val pct = feeRate.toDouble() * 100
        // A whole percentage loses its ".0" through toInt; any other value is formatted with
        // Locale.US so the decimal separator is always a dot whatever the device locale.
        if (pct % 1.0 == 0.0) pct.toInt().toString()
        else String.format(Locale.US, "%.2f", pct)
    } catch (e: NumberFormatException) {
        feeRate
    }
}
