/*
 * Shows one centered row for the support chat's connection state: an offline cloud icon, a status
 * message, and a retry button when the connection is lost. The caller passes the status, the
 * colour scheme and the reconnect callback, and the row draws from these with no state of its own.
 */
package com.raldenor.feature.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignTypography

@Composable
internal fun ConnectionStatusBannerContent(
    status: ConnectionStatus,
    scheme: PNRedesignColorScheme,
    onReconnectClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A DISCONNECTED status gives the error tint, and every other status, including
        // RECONNECTING, gives the warning tint; the text below uses the same choice so icon and
        // message match.
        Icon(
            imageVector = Icons.Default.CloudOff,
            contentDescription = "Chat",
            modifier = Modifier.size(16.dp),
            tint = if (status == ConnectionStatus.DISCONNECTED) scheme.error else scheme.warning,
        )
        Spacer(modifier = Modifier.width(8.dp))
        // A status other than DISCONNECTED or RECONNECTING maps to an empty string, so the row
        // then shows only the warning-tinted icon with an empty text after the spacer.
        Text(
            text = when (status) {
                ConnectionStatus.DISCONNECTED -> stringResource(R.string.support_connection_lost)
                ConnectionStatus.RECONNECTING -> stringResource(R.string.support_reconnecting)
                else -> ""
            },
            color = if (status == ConnectionStatus.DISCONNECTED) scheme.error else scheme.warning,
            style = PNRedesignTypography.hint,
        )
        // The spacer sits inside this branch so the row has no trailing gap when the button is
        // absent; the button only forwards taps to onReconnectClick.
        if (status == ConnectionStatus.DISCONNECTED) {
            Spacer(modifier = Modifier.width(8.dp))
            PNRedesignButton(
                text = stringResource(R.string.support_retry),
                onClick = onReconnectClick,
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
        }
    }
}
