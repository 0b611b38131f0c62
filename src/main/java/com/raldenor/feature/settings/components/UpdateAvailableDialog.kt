/*
 * Renders an update prompt from an UpdateInfo value and hands every user action back to the caller
 * through onDismiss and onDownload. The dialog holds no visibility state, so hiding it is up to
 * the caller. Each button plays a click haptic through the given View and HapticFeedback before
 * calling its callback. isForceUpdate blocks every way out except downloading.
 */
package com.raldenor.feature.settings.components

import android.view.View
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.settings.UpdateInfo

/**
 * Dialog showing the new version number and its release notes,
 * with a download button and, unless the update is forced, a cancel button.
 */
@Composable
internal fun UpdateAvailableDialog(
    updateInfo: UpdateInfo,
    onDismiss: () -> Unit,
    onDownload: () -> Unit,
    view: View,
    hapticFeedback: HapticFeedback,
) {
    PNRedesignDialog(
        // When isForceUpdate, dismissing via the backdrop is a no-op
        // and no cancel button is shown.
        onDismissRequest = { if (!updateInfo.isForceUpdate) onDismiss() },
        title = { Text(stringResource(R.string.settings_update_available)) },
        text = {
            Column {
                // latestVersion is substituted as the format argument of
                // settings_update_new_version.
                Text(
                    stringResource(R.string.settings_update_new_version, updateInfo.latestVersion),
                    style = PNRedesignTypography.infoNote,
                )
                // A 12 dp gap separates the version line from the release notes block, which uses
                // a tighter 4 dp gap between its heading and body.
                Spacer(Modifier.height(12.dp))
                Text(
                    stringResource(R.string.settings_update_release_notes),
                    color = PNSemanticTheme.colors.accent,
                    style = PNRedesignTypography.hint,
                )
                Spacer(Modifier.height(4.dp))
                // releaseNotes is shown as-is, with no length limit or markup handling here.
                Text(
                    updateInfo.releaseNotes,
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
            }
        },
        confirmButton = {
            PNRedesignButton(
                stringResource(R.string.settings_update_download),
                {
                    // The haptic click is issued before onDownload, so it fires even if the
                    // callback removes this dialog from composition.
                    HapticUtils.performClick(view, hapticFeedback)
                    onDownload()
                },
                variant = PNRedesignButtonVariant.Text,
            )
        },
        dismissButton = {
            if (!updateInfo.isForceUpdate) {
                PNRedesignButton(
                    stringResource(R.string.common_cancel),
                    {
                        // This follows the same haptic-then-callback order as the download button.
                        HapticUtils.performClick(view, hapticFeedback)
                        onDismiss()
                    },
                    variant = PNRedesignButtonVariant.Text,
                )
            }
        },
    )
}
