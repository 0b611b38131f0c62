/*
 * Draws a two-factor status row from an observed TwoFactorState: a heading, an enabled or disabled
 * line and, when enabled, a check icon. The invoke operator takes a ColumnScope, so it is called
 * from a Column's content. Every branch reads state.value.isEnabled during composition, so
 * flipping that flag recomposes the text, colour and icon together.
 */
package com.raldenor.feature.settings.twofactor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Holding a State rather than a plain value means the read happens inside composition, where
 * Compose tracks it.
 */
internal class TwoFactorStatusContent(
  private val state: State<TwoFactorState>,
) {
  @Composable
  operator fun invoke(scope: ColumnScope) {
    // SpaceBetween pushes the text column to the start of the full-width row and the optional icon
    // to the end.
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        Text(
          text = stringResource(R.string.two_factor_status),
          color = LocalPNRedesignColors.current.textPrimary,
          style = PNRedesignTypography.blockName,
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
          text =
            if (state.value.isEnabled) {
              stringResource(R.string.two_factor_status_enabled)
            } else {
              stringResource(R.string.two_factor_status_disabled)
            },
          color =
            if (state.value.isEnabled) {
              // Enabled text uses the lime accent at 16% opacity, and the check icon below uses
              // the same tint so the two match.
              LocalPNRedesignColors.current.secondaryLime.copy(alpha = 0.16f)
            } else {
              LocalPNRedesignColors.current.textNote
            },
          style = PNRedesignTypography.hint,
        )
      }

      // The icon is emitted only while enabled, and when disabled the row holds just the text
      // column.
      if (state.value.isEnabled) {
        Icon(
          imageVector = Icons.Default.Check,
          contentDescription = "Two-factor",
          tint = LocalPNRedesignColors.current.secondaryLime.copy(alpha = 0.16f),
        )
      }
    }
  }
}
