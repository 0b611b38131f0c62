/*
 * Returns a composable row lambda for the pairing confirm button. It reads the loading flag from
 * the shared devices State each time it runs, so the button switches between progress and text as
 * that flag changes.
 */
package com.raldenor.feature.devices

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme

// Button content: a spinner while the pairing confirmation is loading, otherwise the label.
internal fun PairingConfirmButtonContent(
    colors: PNRedesignColorScheme,
    context: Context,
    state: State<DevicesState>,
): @Composable RowScope.() -> Unit = {
    if (state.value.isPairingConfirmLoading) {
        // Kept at 20 dp with a 2 dp stroke to fit the button row, in the label's color.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = colors.screenStart,
            strokeWidth = 2.dp,
        )
    } else {
        // The label comes from the passed Context, not a composable resource lookup.
        Text(
            text = context.getString(R.string.pairing_confirm_btn),
            color = colors.screenStart,
        )
    }
}
