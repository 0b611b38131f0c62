/*
 * Renders the body of a withdrawal dialog as a Compose column: a title row with a close icon, the
 * available amount, two hint lines and a button that repeats the amount. All colours come from the
 * given palette and all text from string resources, with availableText formatted into two of them.
 * The class holds no state of its own. The host calls an instance like a composable function, and
 * both the icon and the button report back only through onClose.
 */
package com.raldenor.feature.validatorcabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Constructor values are fixed for the instance, so showing a different amount text or palette
 * needs a new WithdrawDialogBlock.
 */
internal class WithdrawDialogBlock(
    private val availableText: String,
    private val palette: Palette,
    private val onClose: () -> Unit,
) {
    /**
     * Because this is the invoke operator, callers can run the instance directly, for example
     * block(this) from inside a ColumnScope lambda.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Applies 16 dp of padding on every side and an 8 dp gap between each pair of children.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Full width plus SpaceBetween pushes the title to the start edge and the close icon
            // to the end edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.validator_withdraw_funds),
                    color = palette.text,
                    fontWeight = FontWeight.Bold,
                )
                IconButton(onClick = onClose) {
                    Icon(
                        painter = painterResource(R.drawable.ic_redesign_trailing_action),
                        contentDescription = stringResource(R.string.action_cancel),
                        tint = palette.text,
                    )
                }
            }
            // availableText goes in as the format argument, so it must already be formatted for
            // display. The accent colour sets it apart from the secondary-coloured hints below.
            Text(
                text = stringResource(R.string.validator_available_amount, availableText),
                color = palette.accent,
                fontFamily = Mono,
                style = PNRedesignTypography.number,
            )
            Text(
                text = stringResource(R.string.validator_bsc_wallet_info),
                color = palette.textSecondary,
                style = PNRedesignTypography.hint,
            )
            Text(
                text = stringResource(R.string.validator_bsc_bridge_info),
                color = palette.textSecondary,
                style = PNRedesignTypography.hint,
            )
            // The same availableText fills this label's format argument, and pressing the button
            // calls onClose, just like the icon.
            PNRedesignButton(
                text = stringResource(R.string.validator_withdraw_amount, availableText),
                onClick = onClose,
            )
        }
    }
}
