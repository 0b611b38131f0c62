/*
 * Renders a settings card that shows an existing API key with a copy button, or a prompt and a
 * full-width generate button when no key exists. The caller owns all state: it passes the current
 * key and a generating flag, and receives user actions through the two click callbacks, so the
 * card itself neither creates nor copies a key.
 */
package com.raldenor.feature.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

@Composable
internal fun ApiKeyCard(
    apiKey: String?,
    isGenerating: Boolean,
    onGenerateClick: () -> Unit,
    onCopyClick: () -> Unit,
) {
    PNRedesignBlock {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = stringResource(R.string.api_key_title),
                style = PNRedesignTypography.blockName,
                color = PNSemanticTheme.colors.textPrimary,
            )
            Spacer(modifier = Modifier.height(8.dp))

            // A null key selects the generate branch; any non-null key, whatever its contents,
            // selects the display-and-copy branch.
            if (apiKey != null) {
                // The key is drawn in the hint style with only its font swapped to monospace.
                Text(
                    text = apiKey,
                    style = PNRedesignTypography.hint.copy(fontFamily = PNFonts.mono),
                    color = PNSemanticTheme.colors.textSecondary,
                )
                Spacer(modifier = Modifier.height(12.dp))
                // The row spans the full width and uses End arrangement, so the copy button sits
                // at the right edge instead of stretching.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                ) {
                    PNRedesignButton(
                        text = stringResource(R.string.api_key_copy),
                        onClick = onCopyClick,
                    )
                }
            } else {
                Text(
                    text = stringResource(R.string.api_key_not_generated),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
                Spacer(modifier = Modifier.height(12.dp))
                // isGenerating is read only in this branch, so once a key is present the flag has
                // no visible effect.
                PNRedesignButton(
                    text = stringResource(R.string.api_key_generate),
                    onClick = onGenerateClick,
                    modifier = Modifier.fillMaxWidth(),
                    isLoading = isGenerating,
                )
            }
        }
    }
}
