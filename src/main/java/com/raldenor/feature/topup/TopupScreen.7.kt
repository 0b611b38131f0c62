package com.raldenor.feature.topup

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import com.raldenor.core.designsystem.component.ScannableQrCode
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignOutlinedButton
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

// Invoice card: header, QR code, copyable amount and address rows, network, token contract and
// expiry details, and the wallet button.
@Composable
private fun InvoiceCard(
    invoice: TopupInvoice,
    onIntent: (TopupIntent) -> Unit,
    showMessage: (String) -> Unit,
) {
    val clipboard = LocalClipboardManager.current
    // Kotlin's uppercase() does not depend on the device locale, so the token suffix reads the
    // same on every device.
    val token = invoice.method.uppercase()
    // toPlainString keeps small amounts out of exponent form, so 0.0000001 is shown and copied as
    // written rather than as 1E-7.
    val amountStr = invoice.amountToken.toPlainString()
    // The copy callbacks cannot call stringResource because they are not composable, so both
    // confirmation messages are resolved here during composition and captured by the lambdas.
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

            // The QR code holds only the receiver address, not the amount or payment URI, so the
            // payer still has to enter the amount from the row below.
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

            DetailRow(
                label = stringResource(R.string.topup_invoice_network),
                value = stringResource(R.string.topup_invoice_network_value, invoice.chainId),
            )
            // A blank or all-zero contract value stands for the native token rather than a contract.
            val contract = invoice.tokenContract
                .takeIf { it.isNotBlank() && it.removePrefix("0x").all { c -> c == '0' }.not() }
            // A bare "0x" also shows as the native token, because all() on the empty remainder is
            // true; any other value, including one with stray non-zero characters, is shown as
            // given.
            DetailRow(
                label = stringResource(R.string.topup_invoice_token_contract),
                value = contract ?: stringResource(R.string.topup_invoice_native_token),
            )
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
                PNRedesignOutlinedButton(
                    text = stringResource(R.string.topup_open_in_wallet),
                    onClick = { onIntent(TopupIntent.OpenInWallet) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
