/*
 * Draws the device pairing page, which has two parts: one shows a generated pairing code, and the
 * other accepts a six-digit confirmation code. The page reads DevicesState through the supplied
 * State and turns every user action into a DevicesIntent sent to the view model, so it keeps no
 * pairing data of its own. The showScanner and hasScanned holders are owned by the caller and
 * shared with pairingScannerContent, which reads and writes them as well. A camera permission
 * request goes through the caller's launcher, so the code that handles the grant result lives with
 * the caller.
 */
package com.raldenor.feature.devices

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import java.util.Locale

/**
 * All dependencies come in through the constructor, so one instance can be invoked again on each
 * recomposition without holding Compose state of its own.
 */
class DevicePairingScreenContent(
    private val padding: PaddingValues,
    private val scrollState: ScrollState,
    private val context: Context,
    private val colors: PNRedesignColorScheme,
    private val viewModel: DevicesViewModel,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val state: State<DevicesState>,
    private val showScanner: MutableState<Boolean>,
    private val hasScanned: MutableState<Boolean>,
) {
    /**
     * Lays out both pairing parts in a single scrolling column and reads state.value during
     * composition, so any DevicesState change recomposes this content.
     */
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        // The outer padding and the system-bar and keyboard insets are applied before
        // verticalScroll, so they stay outside the scrolling area; the spacing padding after it
        // insets the content inside the scroll.
        val pageModifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .navigationBarsPadding()
            .imePadding()
            .verticalScroll(scrollState)
            .padding(
                horizontal = PNRedesignSpacing.blockPaddingSides,
                vertical = PNRedesignSpacing.blockPaddingVertical,
            )

        Column(
            modifier = pageModifier,
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapMedium))

            Text(
                text = context.getString(R.string.pairing_code_title),
                style = PNRedesignTypography.sectionTitle,
                color = colors.textPrimary,
            )
            Text(
                text = context.getString(R.string.pairing_code_hint),
                style = PNRedesignTypography.infoNote,
                color = colors.textNote,
                textAlign = TextAlign.Center,
            )

            // The first matching branch wins: loading hides any code or error, and a non-empty
            // code hides an error. When none of the three applies, this part shows nothing between
            // the hint and the divider.
            if (state.value.isPairingLoading) {
                CircularProgressIndicator(color = colors.primaryCyan)
            } else if (state.value.pairingCode.isNotEmpty()) {
                PairingCodeDisplay(state.value.pairingCode)

                // The remaining seconds split into minutes and seconds. For example, 125 gives 2
                // and 5, which formats as "2:05".
                val minutes = state.value.countdownSeconds / 60
                val seconds = state.value.countdownSeconds % 60
                // Locale.US pins the digit format, and %02d pads the seconds to two places. The
                // text turns to the error colour once fewer than 60 seconds remain, so 59 shows as
                // "0:59" in that colour.
                Text(
                    text = String.format(Locale.US, "%d:%02d", minutes, seconds),
                    style = PNRedesignTypography.infoNote,
                    color = if (state.value.countdownSeconds < 60) colors.error else colors.textNote,
                )

                // The QR image appears only when a payload is present, so the pairing code can be
                // shown on its own.
                if (state.value.qrPayload.isNotEmpty()) {
                    QrCodeImage(state.value.qrPayload, 180.dp)
                }
            } else if (state.value.pairingError != null) {
                Text(
                    text = resolvePairingErrorMessage(context, state.value.pairingError),
                    style = PNRedesignTypography.infoNote,
                    color = colors.error,
                )

                // Keying remember to viewModel keeps the same click lambda across recompositions
                // and makes a new one only if the view model instance changes.
                val onCreateCode = remember(viewModel) {
                    { viewModel.onIntent(DevicesIntent.CreatePairingCode) }
                }
                Button(
                    onClick = onCreateCode,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colors.primaryCyan,
                    ),
                ) {
                    pairingCreateCodeLabel(context)
                }
            }

            HorizontalDivider(color = colors.textNote.copy(alpha = 0.2f))

            Text(
                text = context.getString(R.string.pairing_confirm_title),
                style = PNRedesignTypography.sectionTitle,
                color = colors.textPrimary,
            )
            Text(
                text = context.getString(R.string.pairing_confirm_hint),
                style = PNRedesignTypography.infoNote,
                color = colors.textNote,
                textAlign = TextAlign.Center,
            )

            val pairingConfirmCode = state.value.pairingConfirmCode
            val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            val codeModifier = Modifier.fillMaxWidth()
            val codeColors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = colors.primaryCyan,
                unfocusedBorderColor = colors.textNote.copy(alpha = 0.3f),
                focusedLabelColor = colors.primaryCyan,
                unfocusedLabelColor = colors.textNote,
            )
            // Input longer than the six-digit confirmation code is ignored.
            val onCodeChange = remember(viewModel) {
                { code: String ->
                    if (code.length <= 6) {
                        // An edit that would make the text longer than six characters, such as a
                        // long paste, is dropped whole rather than cut short, so the field keeps
                        // its previous value. Length is the only check applied here.
                        viewModel.onIntent(DevicesIntent.UpdatePairingConfirmCode(code))
                    }
                }
            }
            OutlinedTextField(
                value = pairingConfirmCode,
                onValueChange = onCodeChange,
                label = { pairingCodeFieldLabel(context) },
                keyboardOptions = keyboardOptions,
                singleLine = true,
                modifier = codeModifier,
                colors = codeColors,
            )

            // If the camera permission is already granted, a tap toggles the scanner, and closing
            // it also clears hasScanned. If it is not granted, the tap only launches the
            // permission request and leaves both flags unchanged.
            val cameraClick = remember(context, cameraPermissionLauncher) {
                {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        showScanner.value = !showScanner.value
                        if (!showScanner.value) hasScanned.value = false
                    } else {
                        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                }
            }
            val cameraColors = ButtonDefaults.outlinedButtonColors(contentColor = colors.primaryCyan)
            OutlinedButton(
                onClick = cameraClick,
                modifier = Modifier.fillMaxWidth(),
                colors = cameraColors,
            ) {
                // The label receives showScanner so it can reflect whether the scanner is
                // currently open.
                cameraButtonLabel(context, showScanner)
            }

            // The scanner card has a fixed height of 240dp and exists only while showScanner is
            // true, so closing it removes the scanner content from composition.
            if (showScanner.value) {
                val cardModifier = Modifier
                    .fillMaxWidth()
                    .height(240.dp)
                val cardShape = RoundedCornerShape(12.dp)
                val cardColors = CardDefaults.cardColors(containerColor = colors.blockFill)
                Card(
                    modifier = cardModifier,
                    shape = cardShape,
                    colors = cardColors,
                ) {
                    pairingScannerContent(viewModel, hasScanned, showScanner)
                }
            }

            // Confirm is enabled only when exactly six characters have been entered and no
            // confirmation is in progress, so repeated taps cannot send ConfirmPairing again while
            // one is still running.
            val confirmEnabled = state.value.pairingConfirmCode.length == 6 &&
                !state.value.isPairingConfirmLoading
            val onConfirm = remember(viewModel) {
                { viewModel.onIntent(DevicesIntent.ConfirmPairing) }
            }
            val confirmColors = ButtonDefaults.buttonColors(containerColor = colors.primaryCyan)
            Button(
                onClick = onConfirm,
                modifier = Modifier.fillMaxWidth(),
                enabled = confirmEnabled,
                colors = confirmColors,
            ) {
                // The label receives the whole state holder along with the colours and context, so
                // it can change its content as DevicesState changes.
                confirmButtonLabel(colors, context, state)
            }
        }
    }
}
