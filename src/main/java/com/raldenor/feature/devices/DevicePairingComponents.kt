package com.raldenor.feature.devices

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.view.TextureView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/** Label of the retry button shown when creating a pairing code failed. */
@Composable
internal fun pairingCreateCodeLabel(context: Context) {
    Text(text = context.getString(R.string.pairing_refresh))
}

@Composable
internal fun pairingCodeFieldLabel(context: Context) {
    Text(text = context.getString(R.string.pairing_code_label))
}

/** The camera button opens the scanner, or closes it while it is shown. */
@Composable
internal fun cameraButtonLabel(context: Context, showScanner: MutableState<Boolean>) {
    Text(
        text = context.getString(
            if (showScanner.value) R.string.pairing_close_scanner else R.string.pairing_scan_qr,
        ),
    )
}

@Composable
internal fun RowScope.confirmButtonLabel(
    colors: PNRedesignColorScheme,
    context: Context,
    state: State<DevicesState>,
) {
    PairingConfirmButtonContent(colors, context, state).invoke(this)
}

/**
 * Scanner inside the pairing card. A scanned six-digit code, or a raldenor://pair link carrying
 * one, fills the confirm field and is confirmed once; hasScanned blocks later frames until the
 * scanner is reopened.
 */
@Composable
internal fun ColumnScope.pairingScannerContent(
    viewModel: DevicesViewModel,
    hasScanned: MutableState<Boolean>,
    showScanner: MutableState<Boolean>,
) {
    QrScannerView(
        onQrScanned = { scanned ->
            if (hasScanned.value) return@QrScannerView
            val code = if (scanned.startsWith("raldenor://")) {
                Uri.parse(scanned).getQueryParameter("code").orEmpty()
            } else {
                scanned.trim()
            }
            if (code.length != 6 || !code.all { it.isDigit() }) return@QrScannerView
            hasScanned.value = true
            showScanner.value = false
            viewModel.onIntent(DevicesIntent.UpdatePairingConfirmCode(code))
            if (!viewModel.state.value.isPairingConfirmLoading) {
                viewModel.onIntent(DevicesIntent.ConfirmPairing)
            }
        },
        onError = { showScanner.value = false },
        modifier = Modifier.fillMaxSize(),
    )
}

/**
 * Camera preview that decodes QR codes from the preview frames with ZXing. The camera is opened
 * when the view's surface is ready and released when it leaves the composition. onError is
 * called when no camera can be opened.
 */
@Suppress("DEPRECATION")
@Composable
internal fun QrScannerView(
    onQrScanned: (String) -> Unit,
    onError: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val onScanned by rememberUpdatedState(onQrScanned)
    val onFailure by rememberUpdatedState(onError)
    val holder = remember { arrayOfNulls<Camera>(1) }
    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            TextureView(ctx).apply {
                surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                        val camera = runCatching { Camera.open() }.getOrNull()
                        if (camera == null) {
                            onFailure("camera_unavailable")
                            return
                        }
                        holder[0] = camera
                        val reader = QRCodeReader()
                        runCatching {
                            camera.setDisplayOrientation(90)
                            camera.setPreviewTexture(surface)
                            camera.setPreviewCallback { data, cam ->
                                val size = cam.parameters.previewSize
                                if (cam.parameters.previewFormat != ImageFormat.NV21) return@setPreviewCallback
                                val source = PlanarYUVLuminanceSource(
                                    data, size.width, size.height, 0, 0, size.width, size.height, false,
                                )
                                val text = runCatching {
                                    reader.decode(BinaryBitmap(HybridBinarizer(source))).text
                                }.getOrNull()
                                reader.reset()
                                if (text != null) onScanned(text)
                            }
                            camera.startPreview()
                        }.onFailure { onFailure(it.message ?: "camera_error") }
                    }

                    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) = Unit

                    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                        holder[0]?.let {
                            it.setPreviewCallback(null)
                            it.stopPreview()
                            it.release()
                        }
                        holder[0] = null
                        return true
                    }

                    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
                }
            }
        },
    )
    DisposableEffect(Unit) {
        onDispose {
            holder[0]?.let {
                it.setPreviewCallback(null)
                it.stopPreview()
                it.release()
            }
            holder[0] = null
        }
    }
}

/** One labelled value of the device stats block. */
@Composable
internal fun StatMetric(
    label: String,
    value: String,
    valueColor: Color,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        Text(text = value, style = PNRedesignTypography.number, color = valueColor)
        Text(text = label, style = PNRedesignTypography.label, color = valueColor.copy(alpha = 0.7f))
    }
}
