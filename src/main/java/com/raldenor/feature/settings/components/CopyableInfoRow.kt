/*
 * Renders a labelled settings row whose value can be copied with a tap. When the value is null,
 * the placeholder is shown in the secondary colour and the UI font. The row is clickable, and
 * shows an icon, only when a value and an onCopy callback are both present. A remembered copied
 * flag swaps the icon to a check mark, and a coroutine from the composition's scope clears the
 * flag after 1500 ms.
 */
package com.raldenor.feature.settings.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun CopyableInfoRow(
    label: String,
    value: String?,
    modifier: Modifier = Modifier,
    placeholder: String = "-",
    onCopy: (() -> Unit)? = null,
) {
    val displayValue = value ?: placeholder
    // A null value with a callback, or a value with no callback, gives a plain row with no icon.
    val canCopy = value != null && onCopy != null
    val redesignColors = LocalPNRedesignColors.current
    // The flag is remembered per row and is dropped when the row leaves composition.
    var copied by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    Row(
        // Tapping copies the value and shows the "copied" state for a short while
        modifier = modifier.fillMaxWidth().then(if (canCopy) Modifier.clickable {
            onCopy?.invoke()
            copied = true
            // Each tap launches its own reset and no earlier one is cancelled.
            coroutineScope.launch { delay(1500); copied = false }
        } else Modifier).padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight lets the text column take the width left over after the 20 dp icon, so long
        // values are cut to one line with an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = label, style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
            // The monospace font is used only for real values.
            Text(text = displayValue, style = PNRedesignTypography.infoNote.copy(fontFamily = if (value != null) PNFonts.mono else PNFonts.ui), color = if (value != null) PNSemanticTheme.colors.textPrimary else PNSemanticTheme.colors.textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (canCopy) {
            // The content description changes along with the icon.
            Icon(imageVector = if (copied) Icons.Default.Check else Icons.Outlined.ContentCopy, contentDescription = if (copied) "Copied!" else stringResource(R.string.action_copy), modifier = Modifier.size(20.dp), tint = if (copied) redesignColors.success else PNSemanticTheme.colors.accent)
        }
    }
}
