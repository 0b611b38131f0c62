/*
 * Renders a wallet sign-in challenge card from values fixed at construction. Content extends
 * ColumnScope, so it can only be called inside a Column. A header row pairs a title and an
 * optional expiry line with a copy button that puts the raw challenge text on the clipboard. The
 * full message follows in a monospace font, then a localized signing hint.
 */
package com.raldenor.feature.profile.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.profile.R

/**
 * The class keeps no state of its own, so a new challenge or saving flag is only shown when a new
 * instance is built.
 */
internal class WalletConnectSheetContent(
    private val challengeMessage: String,
    private val clipboardManager: ClipboardManager,
    private val isSaving: Boolean,
    private val challengePurpose: String?,
    private val expiresText: String?,
    private val expiresIn: Long?,
    private val errorColor: Color,
) {
    // Card body showing the sign-in challenge, its expiry and a copy button.
    @Composable
    fun ColumnScope.Content() {
        Column(Modifier.padding(12.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Weight 1f gives the text column all width the icon button leaves, keeping the
                // button at the row's end.
                Column(Modifier.weight(1f)) {
                    // A purpose of "login" gives the title "Challenge (login)"; a null purpose
                    // leaves just "Challenge".
                    Text(
                        "Challenge" + (challengePurpose?.let { " ($it)" } ?: ""),
                        fontWeight = FontWeight.SemiBold,
                        style = PNRedesignTypography.blockName,
                    )
                    // If expiresIn is null, the expiry text stays in the secondary color. For
                    // example, expiresIn of -5 selects errorColor, while 0 does not.
                    if (!expiresText.isNullOrBlank()) {
                        // A negative remaining time marks an expired challenge.
                        Text(
                            expiresText,
                            color = if (expiresIn != null && expiresIn < 0) errorColor else PNSemanticTheme.colors.textSecondary,
                            style = PNRedesignTypography.hint,
                        )
                    }
                }
                // Copies challengeMessage unchanged as an unstyled AnnotatedString. The button is
                // disabled while isSaving is true.
                IconButton(
                    onClick = { clipboardManager.setText(AnnotatedString(challengeMessage)) },
                    enabled = !isSaving,
                ) {
                    Icon(Icons.Default.ContentCopy, contentDescription = "Copy")
                }
            }
            Spacer(Modifier.height(8.dp))
            // The monospace font keeps each character of the message easy to tell apart.
            Text(
                challengeMessage,
                fontFamily = PNFonts.mono,
                style = PNRedesignTypography.hint,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(R.string.wallet_sign_message_hint),
                color = PNSemanticTheme.colors.textSecondary,
                style = PNRedesignTypography.hint,
            )
        }
    }
}
